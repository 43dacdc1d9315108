/*
 * Represents an empty value: m_data stays null, so getValue returns null and toString gives
 * "null".
 */
package com.melralor.mibbrowser.value;

//----------------------------------------------------------------------------
public class NullValue extends MibValue
{
	public NullValue()
	{
		super(null);
	}

	@Override
	public Void getValue()
	{
		return (Void)m_data;
	}

	@Override
	public String toString()
	{
		return "null";
	}
}
