package com.melralor.mavlibs;

import android.content.Context;

/**
 * Base for classes that work with this XML format. It holds the element names, the attribute
 * names, the attribute values and a Context. Several attribute constants share one string: "name"
 * serves oid, package and item, and "desc" serves oid and package. The element being read, not the
 * string, tells them apart. For the same reason, these constants cannot sit together as case
 * labels in one switch.
 */
public class RFCXMLCommon {
	
	/** @todo T_ITEM, element 'item' name */
	protected static final String T_ITEM = "item";
	
	/** @todo T_ENUM, element 'enum' name */
	protected static final String T_ENUM = "enum";
	
	/** @todo T_HEADER, element 'header' name */
	protected static final String T_HEADER = "header";
	
	/** @todo T_OID, element 'oid' name */
	protected static final String T_OID = "oid";
	
	/** @todo T_PKG, element 'package' name */
	protected static final String T_PKG = "package";
	
	/** @todo A_OID_NAME, oid attribute 'name' type */
	protected static final String A_OID_NAME = "name";
	
	/** @todo A_ITEM_VALUE, item attribute 'value' type */
	protected static final String A_ITEM_VALUE = "value";
	
	/** @todo V_OID_TYPE_NULL,  oid attribute 'type', null value */
	protected static final String V_OID_TYPE_NULL = "null";
	
	/** @todo V_OID_TYPE_STRUCTURE,  oid attribute 'type', struct value */
	protected static final String V_OID_TYPE_STRUCTURE = "struct";
	
	/** @todo V_OID_TYPE_UNION,  oid attribute 'type', union value */
	protected static final String V_OID_TYPE_UNION = "union";
	
	/** @todo V_OID_TYPE_INT,  oid attribute 'type', int value */
	protected static final String V_OID_TYPE_INT = "int";
	
	/** @todo V_OID_TYPE_REAL,  oid attribute 'type', real value */
	protected static final String V_OID_TYPE_REAL = "real";
	
	/** @todo V_OID_TYPE_ARRAY,  oid attribute 'type', array value */
	protected static final String V_OID_TYPE_ARRAY = "array";
	
	/** @todo V_OID_TYPE_BOOL,  oid attribute 'type', bool value */
	protected static final String V_OID_TYPE_BOOL = "bool";
	
	/** @todo V_OID_TYPE_BIT,  oid attribute 'type', bit value */
	protected static final String V_OID_TYPE_BIT = "bit";
	
	/** @todo V_OID_TYPE_STRING,  oid attribute 'type', string value */
	protected static final String V_OID_TYPE_STRING = "string";
	
	/** @todo V_OID_TYPE_REFERENCE,  oid attribute 'type', reference value */
	protected static final String V_OID_TYPE_REFERENCE = "reference";
	
	/** @todo V_OID_ACCESS_DENIED,  oid attribute 'access', denied value */
	protected static final String V_OID_ACCESS_DENIED = "na";
	
	/** @todo V_OID_ACCESS_READWRITE,  oid attribute 'access', readwrite value */
	protected static final String V_OID_ACCESS_READWRITE = "rw";
	
	/** @todo V_OID_ACCESS_READONLY,  oid attribute 'access', readonly value */
	protected static final String V_OID_ACCESS_READONLY = "ro";
	
	/** @todo V_OID_ACCESS_WRITEONLY,  oid attribute 'access', writeonly value */
	protected static final String V_OID_ACCESS_WRITEONLY = "wo";
	
	/** @todo V_OID_SUPPORT_MANDOTARY,  oid attribute 'support', mandotary value */
	protected static final String V_OID_SUPPORT_MANDOTARY = "m";
	
	/** @todo V_OID_SUPPORT_OPTIONAL,  oid attribute 'support', optional value */
	protected static final String V_OID_SUPPORT_OPTIONAL = "o";
	
	/** @todo V_OID_SUPPORT_CONDITIONAL_MANDOTARY,  oid attribute 'support', conditional mandotary value */
	protected static final String V_OID_SUPPORT_CONDITIONAL_MANDOTARY = "c";
	
	/** @todo A_PKG_NAME,  package attribute 'name' type */
	protected static final String A_PKG_NAME = "name";
	
	/** @todo A_PKG_DESC,  package attribute 'desc' type */
	protected static final String A_PKG_DESC = "desc";
	
	/** @todo A_ITEM_NAME,  item attribute 'name' type */
	protected static final String A_ITEM_NAME = "name";
	
	/** @todo A_OID_TYPE,  oid attribute 'type' */
	protected static final String A_OID_TYPE = "type";
	
	/** @todo A_OID_DESC,  oid attribute 'desc' */
	protected static final String A_OID_DESC = "desc";
	
	/** @todo A_OID_ACCESS,  oid attribute 'access' */
	protected static final String A_OID_ACCESS = "access";
	
	/** @todo A_OID_SUPPORT,  oid attribute 'support' */
	protected static final String A_OID_SUPPORT = "support";
	
	/** @todo A_OID_ID,  oid attribute 'id' */
	protected static final String A_OID_ID = "id";
	
	/** @todo A_PKG_ATTACH_AT,  package attribute 'attach-at' */
	protected static final String A_PKG_ATTACH_AT = "attach-at";
	
	
	/**
	 * Private with no setter, so it is set only by the constructor and keeps that value for the
	 * object's life.
	 */
	private Context m_cnt = null;
	
    /**
     * 构造函数
     * 
     * @param cnt Context
     */
	protected RFCXMLCommon(final Context cnt) {
		// Stored as given with no null check. A null Context is kept and later handed back by
		// getContext.
		m_cnt = cnt;
    }
	
	/**
     * 得到上下文
     * 
     * @return Context
     */
	protected Context getContext() {
		// Returns the Context passed to the constructor, which may be null.
		return m_cnt;
	}
}
