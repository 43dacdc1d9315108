/*
 * Writes the export as XML under a <mib-export> root. Each start callback that opens an element
 * adds one INDENT to indent, and its end callback removes one, so start and end calls must
 * balance. startMib leaves its <oid> element open until endMib. Any MIB written in between
 * therefore nests inside it. Unlike the CSV and INI writers, every node type gets an element.
 * Names, ids, values and host fields pass through _escape.
 */
package com.melralor.mibbrowser.utils;

import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.value.MibValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * MibXmlWriter : handles xml format from MIB set.
 */
public class MibXmlWriter extends MIBBaseWriter {
	private static final String INDENT = "    ";
	/**
	 * The prefix for the current nesting depth; empty at the root.
	 */
	private String indent = "";
	
	protected MibXmlWriter(OutputStream os) {
		super(os);
	}
	//[start]ALL methods of super class
	
	@Override
	protected void declaration() throws IOException {
		writeln("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		writeln("<!--");
		writeln("XML-format export");
		writeln("   This file was generated automatically by MavMIBBrowser");
		writeln("   Created date:" + getCurrentDate());
		writeln("   Support: support@vendor.example");
		writeln("-->");
		writeln("");
		writeln("");
	}

	@Override
	protected void addComment(String msg) throws IOException {
		writeln("<!-- " + msg  + " -->");
	}


	@Override
	protected void startDocument() throws IOException {
		// The root sits at column zero, and everything after it is indented at least once.
		writeln("<mib-export>");
		_incIndent();
	}

	@Override
	protected void endDocument() throws IOException {
		_decIndent();
		writeln("</mib-export>");
	}
	
	@Override
	protected void startHeader() throws IOException {
		writeln(indent + "<header>");
		_incIndent();
	}

	@Override
	protected void endHeader() throws IOException {
		_decIndent();
		writeln(indent + "</header>");
	}

	@Override
	protected void startHost(String hostip, OIDInfo oid, final String snmpVersion) throws IOException {
		writeln(indent + "<host-address>" + _escape(hostip) + "</host-address>");
		// The date is not escaped; its pattern contains no XML special characters.
		writeln(indent + "<update>" + getCurrentDate() + "</update>");
		writeln(indent + "<snmp-version>" + _escape(snmpVersion)  + "</snmp-version>");
	}

	@Override
	protected void endHost() {
		
	}

	@Override
	protected void startBody() throws IOException {
		writeln(indent + "<data>");
		_incIndent();
	}
	
	@Override
	protected void endBody() throws IOException {
		_decIndent();
		writeln(indent + "</data>");
	}
	
	@Override
	protected void startMib(OIDInfo oid, MibValue data) throws IOException {
		String id;
		// Falls back to the node's own id when the value has none. data must not be null.
		if(data.getOID() == null){
			id = oid.getID();
		}
		else{
			id = data.getOID();
		}
		// The start tag spans several lines, with attributes on continuation lines.
		writeln(indent + "<oid "+"name=\"" + _escape(oid.m_stName)  + "\"");

		switch(oid.m_type) {
		case STRUCT:
		case NULL:
		case ARRAY:
			// STRUCT, NULL and ARRAY nodes get only name and id. Other types also get a value
			// attribute taken from data.toString().
			writeln(indent + "     id=\"" + _escape(id)  + "\">");
			break;
		default:
			writeln(indent + "     id=\"" + _escape(id) + "\"");
			writeln(indent + "     value=\"" + _escape(data.toString())  + "\">");
			break;
		}
		// Raised so that elements written before endMib appear inside this one.
		_incIndent();
	}
	
	@Override
	protected void endMib() throws IOException {
		_decIndent();
		writeln(indent + "</oid>");		
	}
	
	//[end]ALL methods of super class

	//[start]method internal:
	private void _incIndent() {
		indent += INDENT;
	}
	
	private void _decIndent() {
		// Drops one INDENT from the front. More end calls than start calls throw
		// StringIndexOutOfBoundsException.
		indent = indent.substring(INDENT.length());
	}
	
	// Escapes XML special characters so values cannot break the document structure.
	private static String _escape(String text) {
		if (text == null) return null;
		// & is replaced first so the entities added after it are not escaped again. For example,
		// "a<b" becomes "a&lt;b", not "a&amp;lt;b". Null input stays null.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	//[end]method internal:
}
