/*
 * Holds the descriptive data of one MIB node in public fields: its OID, name, description, value
 * type, requirement level and access. The object is Serializable, and a copy constructor
 * duplicates it field by field. getID and toString turn the OID into text and tolerate an OID that
 * has not been set.
 */
package com.melralor.mibbrowser.struct;

import java.io.Serializable;
import java.util.Locale;

import org.snmp4j.smi.OID;

/**
 * OIDInfo : Represents basic information of an oid in MIB file.
 */
public class OIDInfo implements Serializable{
	/**
	 * Fixed so that serialized instances stay compatible while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 3003845897591882703L;
	//==========================================================================
//CONST DEFINE:
	public static String OID_DEFAULT_SUFFIX = ".0";
	
	//===========================================================================
	//DATA DEFINE:
	public String		m_stSuffix = OID_DEFAULT_SUFFIX; 
	/**
	 * May be null; getID and toString both check for this before formatting.
	 */
	public	OID 		m_oid;
	public	String 		m_stName;
	public	String 		m_stDesc;
	public	EN_TYPE		m_type;
	public	EN_LEVEL	m_level;
	public	EN_ACCESS	m_access;
		
	//===========================================================================
	//MEMBER METHOD:
	public OIDInfo() {
		// m_oid, m_stName and m_stDesc stay null here; only the three enum fields get defaults.
		m_type = EN_TYPE.NULL;
		m_level = EN_LEVEL.OPTIONAL;
		m_access = EN_ACCESS.DENIED;
	}
	
	/**
	 * Copies references, so both objects share the same OID instance. A null argument throws
	 * NullPointerException.
	 */
	public OIDInfo(OIDInfo clone) {
		m_oid = clone.m_oid;
		m_stName = clone.m_stName;
		m_stDesc = clone.m_stDesc;
		m_type = clone.m_type;
		m_level = clone.m_level;
		m_access = clone.m_access;
		m_stSuffix = clone.m_stSuffix;
	}
	
	public String getID() {
		// Returns null when no OID is set; otherwise it returns snmp4j's format() text.
		return (m_oid != null ?  m_oid.format() : null);
	}
	
//======================================================================
	//DEFINE ENUM:
	public enum EN_TYPE {
		NULL, STRING, BOOLEAN, BITS, UNION, INTERGER, ARRAY, STRUCT, REAL, REFERENCE
	}
	public enum EN_LEVEL {
		MANDATORY, CONDITIONAL_MANDOTARY, OPTIONAL
	}
	public enum EN_ACCESS {
		DENIED, READ_ONLY, WRITE_ONLY, READ_WRITE
	}
	
//========================================================================================
//STRING METHOD:
	@Override
	public String toString() {
		// Gives for example "ifIndex(1.3.6.1.2.1.2.2.1.1)". With no OID it gives "name(null)".
		return String.format(Locale.US, "%s(%s)", m_stName, m_oid != null ? m_oid.toDottedString() : null);
	}
	
}
