/*
 * Splits a count of hundredths of a second into days, hours, minutes and seconds once, then
 * formats them as text.
 */
package com.melralor.mibbrowser.value;

import java.util.Locale;

//----------------------------------------------------------------------------
public class TimeTickValue extends MibValue
{
	private final static int TICKS_PER_SECOND = 100;
	private final static int TICKS_PER_MINUTE = 60 * TICKS_PER_SECOND;
	private final static int TICKS_PER_HOUR = 60 * TICKS_PER_MINUTE;
	private final static int TICKS_PER_DAY = 24 * TICKS_PER_HOUR;

	public TimeTickValue(Long timetick)
	{
		super(null);

		int d = (int)(timetick / TICKS_PER_DAY);
		// Each unit is the total in that unit reduced modulo the next larger unit; e.g. 9000000
		// ticks gives 1 day 1 hour 0 minutes 0 seconds, and leftover hundredths are dropped.
		int h = (int)(timetick / TICKS_PER_HOUR) % 24;
		int m = (int)(timetick / TICKS_PER_MINUTE) % 60;
		int s = (int)(timetick / TICKS_PER_SECOND) % 60;
		m_data = new int[] { d, h, m, s };
	}

	@Override
	public int[] getValue()
	{
		return (int[])m_data;
	}

	@Override
	public String toString()
	{
		int[] t = (int[])m_data;
		return String.format(Locale.US, "%d days %d hours %d minutes %d seconds", t[0], t[1], t[2], t[3]);
	}
}
