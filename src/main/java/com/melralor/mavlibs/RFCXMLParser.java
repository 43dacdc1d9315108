/*
 * Parses an XML data stream with SAX into a tree of OIDInfo nodes held by an OIDPackage, and
 * collects enumeration labels into a string map. parse sets up a namespace-aware reader with
 * external entities turned off, installs a new ParseHandler and feeds it the stream. Any exception
 * is logged and reported as false. The handler keeps a cursor on the innermost open OID element:
 * each OID start tag adds a node under it and moves down, and each end tag moves back to the
 * parent. Item elements are filed under the OID the cursor points at.
 */
package com.melralor.mavlibs;

import android.content.Context;

import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.struct.OIDInfo.EN_ACCESS;
import com.melralor.mibbrowser.struct.OIDInfo.EN_LEVEL;
import com.melralor.mibbrowser.struct.OIDInfo.EN_TYPE;
import com.melralor.mibbrowser.struct.OIDPackage;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.snmp4j.smi.OID;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RFCXMLParser extends RFCXMLCommon
{
	/**
	 * Stays null until parse runs, so getOIDPackage throws a NullPointerException before the first
	 * parse. Each parse replaces it, so getOIDPackage returns the tree from the latest call.
	 */
	private ParseHandler	m_handler		= null;
	/**
	 * Filled by the handler from item elements and never cleared here, so repeated parse calls on
	 * one instance add to the same map. A repeated key replaces the earlier label.
	 */
	private final HashMap<String, String>	m_enumDefinitions	= new HashMap<String, String>();
	
	
	public RFCXMLParser(Context cnt)
	{
		super(cnt);
		return;
	}
	
	public Boolean	parse(InputStream is)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness is what fills in localName, which every dispatch in the handler
			// compares against.
			factory.setNamespaceAware(true);
			SAXParser xmlParser = factory.newSAXParser();
			XMLReader xmlReader = xmlParser.getXMLReader();
			// 外部エンティティは読み込まない
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			// A fresh handler per call starts with an empty package and a null cursor.
			m_handler = new ParseHandler();
			xmlReader.setContentHandler(m_handler);
			xmlReader.parse(new InputSource(is));
		}
		catch (Exception e)
		{
			Debug.error("ERROR: Cannot parse XML-data file");
			Debug.error(e.getMessage());
			// The handler is already installed, so a tree built before the failure can still be
			// read through getOIDPackage.
			return	false;
		}
		
		return	true;
	}
	

	
	public OIDPackage	getOIDPackage()	{	return	m_handler.getOIDPackage();	}
	public HashMap<String, String>	getEnumDefinitions()	{	return	m_enumDefinitions;	}
	
	private class ParseHandler extends DefaultHandler
	{
		private final OIDPackage			m_pkg	= new OIDPackage();
		/**
		 * Points at the innermost open OID element. It is null before the first OID element.
		 */
		private TreeNode<OIDInfo>	m_curr;

		
		@Override
		public void startDocument() throws SAXException	{	super.startDocument();	}
		
		@Override
		public void endDocument() throws SAXException	{	super.endDocument();	}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// Elements are matched by local name only. Any other element is passed through without
			// effect.
			if (localName.equals(T_HEADER))
			{
				this._readHeaderAttrs(attributes);
			}
			else if (localName.equals(T_OID))
			{
				this._startOIDElement(attributes);
			}
			else if (localName.equals(T_ENUM))
			{	
				this._startEnumElement(attributes);
			}
			else if (localName.equals(T_ITEM))
			{
				this._readItemElement(attributes);
			}
			else if (localName.equals(T_PKG))
			{
			}
			
			super.startElement(uri, localName, qName, attributes);
			return;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if (localName.equals(T_OID))
			{
				this._endOIDElement();
			}
			else if (localName.equals(T_ENUM))
			{
				this._endEnumElement();
			}
			
			super.endElement(uri, localName, qName);
			return;
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException	{	super.characters(ch, start, length);	}

		//----------------------------------------------------------------------------------------
		// SAX 分析のファンクション
		
		private void _readHeaderAttrs(Attributes attrs)
		{
			return;
		}
		
		private void _startEnumElement(Attributes attrs)
		{
			return;
		}

		private void _endEnumElement()
		{
			return;
		}
		
		private void _startOIDElement(Attributes attrs)
		{
			String stID = attrs.getValue(A_OID_ID);
			String stName = attrs.getValue(A_OID_NAME);
			String stDesc = attrs.getValue(A_OID_DESC);
			String stLevel = attrs.getValue(A_OID_SUPPORT);
			String stAccess = attrs.getValue(A_OID_ACCESS);
			String stType = attrs.getValue(A_OID_TYPE);
			// Missing attributes only produce a warning; the defaults chosen below are then used.
			if (stID == null || stName == null || stLevel == null || stAccess == null || stType == null)
			{
				Debug.warn("WARN: RFCDATA-XML file is wrrong format: OID(%s:%s) - Attributes(L:%s,A:%s:T:%s)", stName, stID, stLevel, stAccess, stType);
			}
			
			//----------------------------------------------------------------------------------------
			// AccessLevel変換
			EN_ACCESS enAccess = EN_ACCESS.DENIED;
			if (stAccess != null && !stAccess.isEmpty())	// NOTE：ＯＩＤ構造体がAccessレベル設定しない場合がある
			{
				// Matching ignores case. An unknown value is logged and leaves the access at
				// DENIED.
				if (stAccess.compareToIgnoreCase(V_OID_ACCESS_READONLY) == 0)				enAccess = EN_ACCESS.READ_ONLY;
				else if (stAccess.compareToIgnoreCase(V_OID_ACCESS_WRITEONLY) == 0)	enAccess = EN_ACCESS.WRITE_ONLY;
				else if (stAccess.compareToIgnoreCase(V_OID_ACCESS_READWRITE) == 0)	enAccess = EN_ACCESS.READ_WRITE;
				else if (stAccess.compareToIgnoreCase(V_OID_ACCESS_DENIED) == 0)	enAccess = EN_ACCESS.DENIED;
				else
				{
					// ERROR ... 未定義のAccessレベル
					Debug.error("ERROR: un-support the Access-level in RFC-XML-DATA format: level=" + stAccess);
				}
			}
			
			//----------------------------------------------------------------------------------------
			// Support レベル変換
			EN_LEVEL enLevel = EN_LEVEL.MANDATORY;	// NOTE: Default-Value
			if (stLevel != null && !stLevel.isEmpty())	// NOTE : Level がない場合がある
			{
				// An unknown or missing level is logged or skipped and leaves MANDATORY.
				if (stLevel.compareToIgnoreCase(V_OID_SUPPORT_CONDITIONAL_MANDOTARY) == 0)	enLevel = EN_LEVEL.CONDITIONAL_MANDOTARY;
				else if (stLevel.compareToIgnoreCase(V_OID_SUPPORT_MANDOTARY) == 0)	enLevel = EN_LEVEL.MANDATORY;
				else if (stLevel.compareToIgnoreCase(V_OID_SUPPORT_OPTIONAL) == 0)	enLevel = EN_LEVEL.OPTIONAL;
				else
				{
					// ERROR ... 未定義のLevel
					Debug.error("ERROR: un-support the Level in RFC-XML-DATA format: level=" + stLevel);
				}
			}
			
			//----------------------------------------------------------------------------------------
			// Type の変換
			EN_TYPE enType = EN_TYPE.NULL;	// NOTE: Default-Value
			if (stType != null && !stType.isEmpty())
			{
				// An unknown type name is logged and leaves the type NULL.
				if (stType.compareToIgnoreCase(V_OID_TYPE_NULL) == 0)				enType = EN_TYPE.NULL;
				else if (stType.compareToIgnoreCase(V_OID_TYPE_BIT) == 0)		enType = EN_TYPE.BITS;
				else if (stType.compareToIgnoreCase(V_OID_TYPE_BOOL) == 0)		enType = EN_TYPE.BOOLEAN;
				else if (stType.compareToIgnoreCase(V_OID_TYPE_INT) == 0)		enType = EN_TYPE.INTERGER;
				else if (stType.compareToIgnoreCase(V_OID_TYPE_STRING) == 0)	enType = EN_TYPE.STRING;
				else if (stType.compareToIgnoreCase(V_OID_TYPE_STRUCTURE) == 0)	enType = EN_TYPE.STRUCT;
				else if (stType.compareToIgnoreCase(V_OID_TYPE_UNION) == 0)	enType = EN_TYPE.UNION;
				else if (stType.compareToIgnoreCase(V_OID_TYPE_ARRAY) == 0)	enType = EN_TYPE.ARRAY;
				else if (stType.compareToIgnoreCase(V_OID_TYPE_REAL) == 0)		enType = EN_TYPE.REAL;
				else if (stType.compareToIgnoreCase(V_OID_TYPE_REFERENCE) == 0) enType = EN_TYPE.REFERENCE;
				else
				{
					// ERROR ... 未定義の型情報
					Debug.error("ERROR: un-support type in RFC-XML-DATA format: type=" + stType);
				}
			}
			
			//----------------------------------------------------------------------------------------
			// OIDの親子関係構築
			String stOID = stID;
			if (!stID.contains(".") || stID.charAt(0) == '.')
			{
				// NOTE: 親が存在しない場合があるため.
				if (m_curr != null)
				{
					stOID = m_curr.getData().m_oid.toDottedString() + "." + stID;
				}
			}
			
			OIDInfo oid = new OIDInfo();
			oid.m_oid = new OID(stOID);
			oid.m_stName = stName;
			oid.m_stDesc = stDesc;
			oid.m_access = enAccess;
			oid.m_type = enType;
			oid.m_level = enLevel;
			
			// With no open OID element the node becomes a new top-level entry in the package list.
			if (m_curr == null)
			{
				m_curr = new TreeNode<OIDInfo>(oid);
				m_pkg.m_oids.add(m_curr);
			}
			else
			{
				TreeNode<OIDInfo> child = new TreeNode<OIDInfo>(oid);
				m_curr.add(child);
				// Moving the cursor down makes nested OID elements children of this one; the
				// matching end tag moves it back.
				m_curr = child;
			}
			
			return;
		}
		
		private void _endOIDElement()
		{
			// The null check stops an end tag that has no open OID from failing.
			if (m_curr != null)
				m_curr = m_curr.getParent();
			
			return;
		}
		
		private void _readItemElement(Attributes attrs)
		{
			String name = attrs.getValue(A_ITEM_NAME);
			String value = attrs.getValue(A_ITEM_VALUE);
			// An item outside any OID element trips the assertion and is dropped.
			if (m_curr == null || m_curr.getData() == null)
			{
				Debug.Assert(false);
			}
			else
			{
				OIDInfo oid = m_curr.getData();
				// The key is the current OID's ID followed by the item value in brackets, and it
				// maps to the item's name. For example, value "3" gives "<id>[3]".
				m_enumDefinitions.put(oid.getID() + "[" + value + "]", name);
			}
			
			return;
		}
		
		//----------------------------------------------------------------------------------------
		// ファンクション
		
		public OIDPackage getOIDPackage()	{	return m_pkg;	}
	}
}
