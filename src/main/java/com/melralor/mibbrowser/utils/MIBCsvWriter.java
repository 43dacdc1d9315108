/*
 * Writes the export as CSV. Comment lines start with ";;". Host details become label/value rows,
 * followed by a column header and one OID,Name,Value row per MIB value. Each row is built field by
 * field in m_lineBuff by _append and sent to writeln as one line by _writeln. The document and
 * header start callbacks write nothing. STRUCT, NULL and ARRAY nodes, and NullValue data, produce
 * no row.
 */
package com.melralor.mibbrowser.utils;

import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.value.MibValue;
import com.melralor.mibbrowser.value.NullValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * MIBCsvWriter :  The writer to make MIB file in CSV format.
 */
public class MIBCsvWriter extends MIBBaseWriter{
	private static final String CHAR_SEPARATOR = ",";
	/**
	 * Holds one CSV row until _writeln sends it.
	 */
	private StringBuffer m_lineBuff = new StringBuffer();
	
	protected MIBCsvWriter(OutputStream os) {
		super(os);
	}

	@Override
	protected void declaration() throws IOException {
		writeln(";;CSV-format export");
		writeln(";;   This file was generated automatically by MavMIBBrowser");
		writeln(";;   Created date: " + getCurrentDate());
		writeln(";;   Support: support@vendor.example");
		writeln(";;");			
	}

	@Override
	protected void addComment(String msg) throws IOException {
		writeln(";;" + msg);
	}

	@Override
	protected void startDocument() {
	}

	@Override
	protected void endDocument() {
	}
	

	@Override
	protected void startHeader() {
	}


	@Override
	protected void endHeader() throws IOException {
		// A blank line separates the header from what follows.
		super.writeln("");
	}

	@Override
	protected void startHost(String hostip, OIDInfo oid, final String snmpVersion) throws IOException {
		_append("Host Address"); _append(hostip); _writeln();
		_append("Updated date"); _append(getCurrentDate()); _writeln();
		// This row has three fields: the label, the node name and its dotted id.
		_append("Exported from"); _append(oid.m_stName); _append(oid.getID()); _writeln();
		_append("SNMP Version"); _append(snmpVersion); _writeln();
	}

	@Override
	protected void endHost() throws IOException {
		super.writeln("");
	}

	@Override
	protected void startBody() throws IOException {
		// The column order matches the order in which startMib appends fields.
		_append("OID"); _append("Name"); _append("Value"); _writeln();
	}

	@Override
	protected void endBody() throws IOException {
		// The end marker is written when the body closes, not in endDocument.
		writeln(";;End of file");
	}

	@Override
	protected void startMib(OIDInfo oid, MibValue data) throws IOException {
		// Only the types in the default branch produce a row; STRUCT, NULL and ARRAY write
		// nothing.
		switch(oid.m_type) {
		case STRUCT:
			break;
		case NULL:
			break;
		case ARRAY:
			break;
		default:
			// A value of NullValue also yields no row, so no row ever has an empty value.
			if (data instanceof NullValue) break;
			// The id comes from the value object, not from oid.getID().
			_append(data.getOID()); 
			_append(oid.m_stName); 
			_append(data.toString()); 
			_writeln();
			break;
		}
	}
	
	/**
	 * The separator goes only between fields, never before the first one. A field holding the
	 * separator, a quote or a line break is quoted, its quotes doubled (RFC 4180).
	 */
	private void _append(String element) {
		// A separator goes before every field except the first, so "a" then "b" gives "a,b".
		if(m_lineBuff.length()!=0){
            m_lineBuff.append(CHAR_SEPARATOR);
        }
        // (?s) lets the dot match line breaks too. A value like say "hi", x becomes "say ""hi"",
        // x". A null field skips quoting and is appended as "null".
        if(element != null && element.matches("(?s).*[,\"\r\n].*")){
            element = "\"" + element.replace("\"", "\"\"") + "\"";
        }
        m_lineBuff.append(element);
	}
	
	private void _writeln() throws IOException {
		super.writeln(m_lineBuff.toString());
		// A fresh buffer makes the next row start empty, so its first field gets no leading
		// separator.
		m_lineBuff = new StringBuffer(); 
	}

	@Override
	protected void endMib() {
	}
}
