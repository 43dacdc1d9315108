/*
 * Decoder that appends a label to a numeric value. The constructor calls init, and each subclass's
 * init must call parser with a "label(code),..." list.
 */
package com.melralor.mibbrowser.utils;

import android.util.SparseArray;

import com.melralor.mavlibs.Debug;

/**
 * EnumParser : parse abstract class from code(number) to readable text format from MIB definition.
 */
abstract class EnumParser implements OIDAbstractDecoder {
	private SparseArray<String> m_maps = null;
	public EnumParser() {
		init();
	}
	
	/**
	 * "up(1),down(2)" maps 1 to "up" and 2 to "down". An entry without parentheses throws.
	 */
	protected void parser(final String codes) {
		m_maps = new SparseArray<String>();
		String fields[] = codes.split(",");
		for(String s: fields) {
			String[] arr = s.split("\\(|\\)");
			m_maps.put(Integer.valueOf(arr[1]), arr[0]);
		}
	}
	
	@Override
	public String decode(String in) {
		if (m_maps == null) {
			Debug.error("ERROR: Must call 'parser' method in the 'init' mathod of inherited class");
			return in;
		}
		try {
			// For input "2" the result is "2 (down)", and an unmapped code gives "2 (unknown)".
			// Non-numeric input comes back unchanged.
			int code = Integer.parseInt(in);
			in += " (" + m_maps.get(code, "unknown") + ")";
		} catch(Exception ex) {
		}
		return in;
	}
	
	abstract void init(); 
}
