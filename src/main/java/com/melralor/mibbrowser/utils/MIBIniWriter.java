/*
 * Writes the export in INI form. Comment lines start with ";;". A [header] section holds key=value
 * host lines, and each MIB value gets its own [OID] section with id, name and value keys followed
 * by a blank line. Like the CSV writer, it skips STRUCT, NULL and ARRAY nodes and NullValue data.
 * Values are written as they are, with no quoting.
 */
package com.melralor.mibbrowser.utils;

import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.value.MibValue;
import com.melralor.mibbrowser.value.NullValue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * MIBIniWriter : The writer to make MIB file in INI format.
 */
public class MIBIniWriter extends MIBBaseWriter {

	protected MIBIniWriter(OutputStream os) {
		super(os);
	}

	@Override
	protected void declaration() throws IOException {
		writeln(";;INI-format export");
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
	protected void startHeader() throws IOException {
		// INI has no closing tag, so endHeader only adds a blank line.
		writeln("[header]");
	}
	
	@Override
	protected void startDocument() {
	}

	@Override
	protected void endDocument() throws IOException {
		// The end marker is written at endDocument; endBody writes nothing.
		writeln(";;End of file");
	}


	@Override
	protected void endHeader() throws IOException {
		super.writeln("");
	}

	@Override
	protected void startHost(String hostip, OIDInfo oid, final String snmpVersion) throws IOException {
		writeln("Host Address=" + hostip);
		// The key is written as "Update " with a trailing space before "=".
		writeln("Update =" + getCurrentDate());
		// This gives "Export from=name(id)"; a missing OID shows as "(null)".
		writeln("Export from=" + oid.m_stName + "(" + oid.getID() + ")");
		writeln("SNMP Version=" + snmpVersion);
	}

	@Override
	protected void endHost() throws IOException {
		super.writeln("");
	}

	@Override
	protected void startBody() throws IOException {
		// The body opens no section, only two comment lines; the value sections follow.
		addComment("##########################################################");
		addComment("List of MIBs");
	}

	@Override
	protected void endBody() {
	}

	@Override
	protected void startMib(OIDInfo oid, MibValue data) throws IOException {
		switch(oid.m_type) {
		case STRUCT:
			break;
		case NULL:
			break;
		case ARRAY:
			break;
		default:
			if (data instanceof NullValue) break;
			// Every value repeats the same section name, [OID], one section per value.
			writeln("[OID]");
			writeln("id=" + data.getOID());
			writeln("name=" + oid.m_stName);
			writeln("value=" + data.toString());
			writeln("");
			break;
		}
	}

	@Override
	protected void endMib() {
	}
 
}
