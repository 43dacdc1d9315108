/*
 * Base of the export writers. Each format implements the callbacks for the declaration, document,
 * header, host, body and per-MIB parts. Start and end callbacks come in pairs. All output goes
 * through writeln, which collects lines in m_buff and sends them to the stream only once the
 * buffer reaches BLOCK_SIZE characters. A caller must therefore call flush after the last line to
 * write the tail, then close.
 */
package com.melralor.mibbrowser.utils;

import android.text.format.DateFormat;

import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.value.MibValue;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;

/**
 * MIBBaseWriter : The base abstract class for MIB writers
 */
public abstract class MIBBaseWriter{

//================================================================	
//DEFINE:	
	protected 	static final int BLOCK_SIZE = 512; 
	
//================================================================
//PRIVATE DATA:
	private	final OutputStream m_os;
	/**
	 * Pending text not yet written; emptied after every write to the stream.
	 */
	private String m_buff = "";
	
//================================================================
//ABSTRACT METHOD:
	// Callbacks implemented by each format to emit the parts of an export.
	protected abstract void declaration() throws IOException;
	protected abstract void addComment(final String msg) throws IOException;
	protected abstract void startDocument() throws IOException;
	protected abstract void endDocument() throws IOException;
	protected abstract void startHeader() throws IOException;
	protected abstract void endHeader() throws IOException;
	protected abstract void startHost(String hostip, OIDInfo oid, final String snmpVersion) throws IOException;
	protected abstract void endHost() throws IOException;
	protected abstract void startBody() throws IOException;
	protected abstract void endBody() throws IOException;
	protected abstract void startMib(OIDInfo oid, MibValue val) throws IOException;
	protected abstract void endMib() throws IOException;
		
//====================================================================
//MEMBER METHOD:
	protected MIBBaseWriter(OutputStream os) {
		m_os = os; 		
	}
	
	protected void writeln(final String data) throws IOException  {
		m_buff += data;
		m_buff += ("\n");
		// The threshold counts characters, and the whole buffer goes out at once. With 500
		// characters pending, a 20-character line makes 521, and all 521 are written.
		if(m_buff.length() >= BLOCK_SIZE)	{
			m_os.write(m_buff.getBytes());
			m_os.flush();
			m_buff = "";
		}
	}		
	
	/**
	 * Writes whatever is pending, even if it is shorter than BLOCK_SIZE.
	 */
	protected void flush() throws IOException  {		
		m_os.write(m_buff.getBytes());
		m_os.flush();
		m_buff = "";
	}		

	protected void close() throws IOException  {
		// Does not write m_buff, so text left after the last flush is lost.
		m_os.close();
	}		
	
	protected String getCurrentDate() {
		long curr = System.currentTimeMillis();
		// The pattern gives the local time as year/month/day and 24-hour clock.
		return DateFormat.format("yyyy/MM/dd HH:mm:ss", new Date(curr)).toString();
	}
	
}
