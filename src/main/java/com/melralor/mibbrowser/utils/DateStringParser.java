package com.melralor.mibbrowser.utils;

import java.util.Locale;

/**
 * Date String Parser: convert date string in hex format to more human readable format.
 * Example: input: 07:da:0c:1f:17:3b:3a:02 => output: 2010/12/31 - 23:59:58.2
 */
final class DateStringParser implements OIDAbstractDecoder {

	@Override
	public String decode(String inp) {
		// Pads with sixteen zeros so short input yields zero fields instead of a substring
		// exception. The year takes two bytes and each later field one byte, e.g. "07:da" gives
		// 2010/0/0.
		String in = inp.replaceAll(":", "");
		in += "0000000000000000";
		int year = Integer.parseInt(in.substring(0, 4), 16);
		int month = Integer.parseInt(in.substring(4, 6),16);
		int day = Integer.parseInt(in.substring(6, 8),16);
		int hour = Integer.parseInt(in.substring(8, 10),16);
		int min = Integer.parseInt(in.substring(10,12), 16);
		int sec = Integer.parseInt(in.substring(12,14), 16);
		int secm = Integer.parseInt(in.substring(14,16), 16);
		return String.format(Locale.US, "%d/%d/%d - %d:%d:%d.%d", year, month, day, hour, min, sec, secm);
	}
	
}
