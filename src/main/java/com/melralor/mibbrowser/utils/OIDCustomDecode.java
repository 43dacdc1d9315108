package com.melralor.mibbrowser.utils;

import com.melralor.mavlibs.Debug;

import java.util.HashMap;

/**
 * OIDCustomDecode :support decoding for custom string from MIB file.
 */
public class OIDCustomDecode {

	//======================================
	//PRIVATE MEMBERs
	private final static HashMap<String, OIDAbstractDecoder> s_mapOIDDecodes;
	
    //======================================
    //STATIC CONSTRUCTOR
	static {
		// Keys are dotted OIDs with no leading dot. A lookup matches the exact key or the longest
		// key that is a prefix of it by whole arcs.
		s_mapOIDDecodes = new HashMap <String, OIDAbstractDecoder>();
		s_mapOIDDecodes.put("1.3.6.1.2.1.25.6.3.1.5", new DateStringParser());
		s_mapOIDDecodes.put("1.3.6.1.2.1.25.1.2", new DateStringParser());
		s_mapOIDDecodes.put("1.3.6.1.2.1.25.3.8.1.8", new DateStringParser());
		s_mapOIDDecodes.put("1.3.6.1.2.1.25.3.8.1.9", new DateStringParser());
		s_mapOIDDecodes.put("1.3.6.1.4.1.18334.1.1.1.5.9.1.1.1.11", new DateStringParser());
		s_mapOIDDecodes.put("1.3.6.1.4.1.18334.1.1.1.5.9.1.1.1.12", new DateStringParser());
		s_mapOIDDecodes.put("1.3.6.1.4.1.18334.1.1.1.5.9.1.1.1.13", new DateStringParser());
		s_mapOIDDecodes.put("1.3.6.1.4.1.18334.1.1.1.5.2.4", new DateStringParser());
		s_mapOIDDecodes.put("1.3.6.1.4.1.18334.1.1.4.1.3.1.1.6", new DateStringParser());
		s_mapOIDDecodes.put("1.3.6.1.4.1.18334.1.1.4.1.3.1.1.7", new DateStringParser());
        s_mapOIDDecodes.put("1.3.6.1.2.1.1.7", new  sysServices());
        s_mapOIDDecodes.put("1.3.6.1.2.1.25.3.2.1.2", new  hrDeviceType());
        s_mapOIDDecodes.put("1.3.6.1.2.1.43.18.1.1.6", new prtAlertLocation());
    }
	
	/**
	 * constructor
	 */
	private OIDCustomDecode(){
		
	}
	
	/**
	 * Convert oid string id to correct string format  
	 * @param oid : oid id string
	 * @param value : value string data to be decoded
	 * @return string equivalent to oid & value in readable format
	 */
	public static String convertToString(String oid, String value) {
		Debug.Assert(oid!=null && ! oid.isEmpty());
		// A null or empty oid returns the value undecoded.
		if ((oid == null) || (oid.isEmpty())) return value;
		OIDAbstractDecoder decode = null;
		if (s_mapOIDDecodes.containsKey(oid)) { 
			decode = s_mapOIDDecodes.get(oid);
			return decode.decode(value);
		} else {
			//continue to find
			do {
				if ((oid == null) || (oid.isEmpty())) return value; //not found
				String prev = oid;
			    // Drops the last number, then the dot left behind.
			    oid = oid.replaceFirst("\\d+$", "");
			    oid = oid.replaceFirst("\\.$", "");
			    // A tail that is not numeric cannot be stripped, so stop here rather than loop
			    // forever.
			    if (oid.equals(prev)) return value; //nothing left to strip
			} while (!s_mapOIDDecodes.containsKey(oid));
			//found
	    	decode = s_mapOIDDecodes.get(oid);
			return decode.decode(value);
		}
	}
}
