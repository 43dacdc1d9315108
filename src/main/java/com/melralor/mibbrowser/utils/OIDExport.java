/*
 * Walks an SNMP subtree with chained GETBULK requests and keeps every returned value whose OID
 * stays under the chosen parent. It then mirrors the MIB model's nodes under that parent into a
 * tree and hangs each value beneath the deepest model node whose OID prefixes it. A background
 * thread writes that tree through a CSV, XML or INI writer, after a header holding the host IP,
 * parent OID and SNMP version. Progress and the final outcome reach the listener on the UI thread,
 * so the Context passed to export must be an Activity. The value list, OID map and progress
 * counters are instance state shared by the SNMP callback and the export thread.
 */
package com.melralor.mibbrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.melralor.mavlibs.Debug;
import com.melralor.mavlibs.TreeNode;
import com.melralor.mibbrowser.mibapi.SNMPStack;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.model.Settings;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.value.MibValue;
import com.melralor.mibbrowser.value.NullValue;

import org.snmp4j.mp.SnmpConstants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OIDExport {

	/**
	 * PREPARING is posted when the walk starts, and EXPRORTING once before the tree is built and
	 * once per written node; one of the remaining values ends the run.
	 */
	public enum EXPORT_STATUS {
		TIMEOUT,
		PREPARING,
		EXPRORTING,
		CONNECTION_FAILED,
		IO_FAILED,
		NOT_SUPPORT,
		SUCCESS,
	}

	public enum EXPORT_TYPES {
		CSV_FORMAT,
		XML_FORMAT,
		INI_FORMAT,
	}

	public interface OnExportStatusListener {
		/**
		 * val is the node being written during EXPRORTING and null for every other status; curr
		 * and max are node counts.
		 */
		void onExportStatusListener(EXPORT_STATUS status, MibValue val, int curr, int max);
	}

	/**
	 * Resolved under external storage when it is mounted, otherwise under the data directory.
	 */
	private static final String 	DEFAULT_PATH 	= "acme-tech/mibbrowser/";
	/**
	 * The OID string fills %s, e.g. "1.3.6.1.2.1" gives "export-mib-1.3.6.1.2.1", with no
	 * extension added.
	 */
	private static final String 	FILE_NAME_FORMAT = "export-mib-%s";


	private Context 			m_context;
	private EXPORT_TYPES 		m_type;
	private String 				m_oidParent;
	private OutputStream 		m_os;
	private OnExportStatusListener m_listener;
	private MIBBaseWriter		m_writer = null;

	/**
	 * Values in the order the agent returned them; emptied when a walk starts and again once they
	 * are moved into the tree.
	 */
	private final ArrayList<MibValue> m_oids = new ArrayList<>();
	private int 				m_currPos = 0;
	/**
	 * Total nodes in the export tree: one per cloned model node plus one per attached value, so it
	 * matches the nodes _exportRecurse writes.
	 */
	private int					m_nMax = 0;

	/**
	 * Model OID string to its clone node, filled by _cloneTree so each value's attach point is
	 * found by lookup.
	 */
	private final HashMap<String, TreeNode<MibValue>> m_mapID2mibvalue = new HashMap<>();

	/**
	 * Only starts the work: it sends the first GETBULK and returns false straight away, and every
	 * result arrives later through the listener.
	 */
	public Boolean export(Context cnt,
						  OIDInfo oid,
						  EXPORT_TYPES type,
						  OutputStream os,
						  OnExportStatusListener listener) {
		m_type 		= type;
		m_oidParent = oid.getID();
		m_os 			= os;
		m_listener 		= listener;
		m_context = cnt;
		// Progress counts start again for each export.
		m_currPos = 0;
		m_nMax = 0;

		_getMibRecurse(m_oidParent);

		return false;
	}

	private static File _getExportDirectory(Context context) {
		File exportDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			exportDir = new File(sdDir, DEFAULT_PATH);
		} else {
			File sdDir = Environment.getDataDirectory();
			exportDir = new File(sdDir, DEFAULT_PATH);
		}
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}

		return exportDir;
	}

	/**
	 * Only builds the path inside the export directory; the file itself is not created here.
	 */
	public static File getExportFile(Context cnt, String oid) {
		File dir = _getExportDirectory(cnt);
		String filename = String.format(Locale.US, FILE_NAME_FORMAT, oid);
		File f = new File(dir, filename);
		Debug.Assert(f != null, "Unable to create file:" + filename);
		return f;
	}



	/**
	 * Each response's listener sends the next GETBULK from resp.oid_response with itself as the
	 * listener, so requests chain until the subtree ends or a request fails.
	 */
	private void _getMibRecurse(final String oid) {

		final SNMPStack snmp = SNMPStack.getInstance();
		m_oids.clear();

		postStatusOnUIThread(EXPORT_STATUS.PREPARING, null, 0, 0);

		SNMPStack.SNMPResponseListener respListener = new SNMPStack.SNMPResponseListener() {
			@Override
			public Boolean onResponse(SNMPStack.SNMPResponse resp) {
				Boolean bFinish = false;
				if (resp.status == SNMPStack.RESULT_STATUS.SUCCESS) {
					for (MibValue val : resp.values) {
						//  Do the test to make sure we only get the exporting OID
						if (!Utils.isChildOID(oid, val.getOID())) {
							bFinish = true;
							break;
						}

						m_oids.add(val);
					}
					if (!bFinish) {
						snmp.getBulk(resp.oid_response, this, null);
						return null;
					}
				}

				// Reached when the subtree has ended with SUCCESS or when any request reports a
				// failure status.
				_completePrepare(resp.status);

				return null;
			}
		};
		snmp.getBulk(oid, respListener, null);
	}

	/**
	 * ERR_NO_SUCH_NAME maps to NOT_SUPPORT, TIMEOUT to TIMEOUT, and any other failure to
	 * CONNECTION_FAILED.
	 */
	private void _completePrepare(SNMPStack.RESULT_STATUS status) {
		if (status != SNMPStack.RESULT_STATUS.SUCCESS)
		{
			Debug.error("ERROR: SNMP get data failed: " + status);
			EXPORT_STATUS sts = EXPORT_STATUS.CONNECTION_FAILED;
			switch (status) {
				case ERR_NO_SUCH_NAME:
					sts = EXPORT_STATUS.NOT_SUPPORT;
					break;
				case TIMEOUT:
					sts = EXPORT_STATUS.TIMEOUT;
					break;
				default:
					break;
			}
			//  Signal to user SNMP failed
			postStatusOnUIThread(sts, null, 0, 0);
		}
		else {
			//  Signal to user status exporting...
			postStatusOnUIThread(EXPORT_STATUS.EXPRORTING, null, 0, m_oids.size());
			Runnable run = new Runnable() {
				@Override
				public void run() {
					Debug.normal("Export finish, found %d items", m_oids.size());
					TreeNode<MibValue> treeExport = _convertListToTree(m_oidParent, m_oids);
					m_oids.clear();
					_exportToOutputStream(treeExport);
				}
			};

			// Tree building and writing run on their own thread, away from the thread that
			// delivered the SNMP response.
			Thread thread = new Thread(run);
			thread.setName("ExportingTask");
			thread.start();
		}
	}

	/**
	 * Returns null when the parent OID is not in the model. A value such as 1.3.6.1.2.1.1.1.0 is
	 * looked up whole, then as 1.3.6.1.2.1.1.1 and so on, and is added as a child of the first
	 * cloned node that matches.
	 */
	private TreeNode<MibValue> _convertListToTree(String parent, ArrayList<MibValue> list)
	{
		TreeNode<MibValue> ret = new TreeNode<>();
		TreeNode<OIDInfo> pnode = Model.getInstance().getOID(parent);
		if (pnode == null) {
			Debug.error("ERROR: not found the export-mib");
			ret = null;
		}
		else {
			//  We will build the tree list based on parent OID: clone the tree of sub-children
			_cloneTree(pnode, ret);

			//  Do search and add the real value
			for (MibValue val : m_oids) {
				String found = val.getOID();
				while (!found.isEmpty()) {
					if (m_mapID2mibvalue.containsKey(found)) {
						TreeNode<MibValue> nodeOverride = m_mapID2mibvalue.get(found);
						// The tag becomes the matched model node's info, which _exportRecurse
						// casts to OIDInfo for the writer.
						val.setTag(Model.getInstance().getOIDInfo(found));
						m_nMax++;
						nodeOverride.add(new TreeNode<>(val));
						break;
					}

					int lastLength = found.length();

					//  Replace the last '.<number>' to again search
					found = found.replaceAll("\\.[0-9]+$", "");
					// When the regex removes nothing there is no trailing ".<number>" left to
					// strip, so the loop stops instead of spinning forever.
					if (found.length() == lastLength) {
						Debug.error("ERROR: An intenal error!!!");
						break;
					}
				}
			}

		}

		return ret;
	}

	/**
	 * Copies depth-first. Each clone holds a NullValue tagged with the model's OIDInfo, so model
	 * nodes that got no value are still written.
	 */
	private void _cloneTree(TreeNode<OIDInfo> src, TreeNode<MibValue> dest) {
		if (src != null) {
			String id = src.getData().getID();
			m_mapID2mibvalue.put(id, dest);	//  Make a map for fast access

			NullValue nul = new NullValue();
			nul.setTag(src.getData());	//  Assign the tag
			dest.setData(nul);			//  create a null value

			m_nMax++; 	// Count the number of items to export

			//  Recurse to process the children.
			if (src.hasChildren()) {
				for (TreeNode<OIDInfo> child : src.children()) {
					TreeNode<MibValue> newChild = new TreeNode<>();
					dest.add(newChild);
					_cloneTree(child, newChild);
				}
			}
		}
	}

	/**
	 * Writer calls run in a fixed order: declaration, document start, header with host, body,
	 * document end, flush, close.
	 */
	private void _exportToOutputStream(TreeNode<MibValue> tree)
	{

		//  Create the class to export...
		switch (m_type)
		{
			case CSV_FORMAT:
				m_writer = new MIBCsvWriter(m_os);
				break;
			case XML_FORMAT:
				m_writer = new MibXmlWriter(m_os);
				break;
			case INI_FORMAT:
				m_writer = new MIBIniWriter(m_os);
				break;
			default:
				Debug.error("T.B.D");
				break;
		}
		if (m_writer != null) {
			Debug.normal("####################################");
			Debug.normal("# Start of exporting...");

			//  Get version and host-IP information
			Settings s = Settings.getInstance();
			int[] ips = s.getHostIP();
			int ver = s.getSNMPVersion();

			String hostip = String.format(Locale.US
					, "%d.%d.%d.%d"
					, ips[0], ips[1], ips[2], ips[3]);
			OIDInfo oid = Model.getInstance().getOIDInfo(m_oidParent);
			// SNMP4J's codes version1 (0), version2c (1) and version3 (3) are written as "version1", "version2" and "version3".
			String version = String.format(Locale.US, "version%d", ver == SnmpConstants.version3 ? 3 : ver + 1);
			try {
				m_writer.declaration();
				m_writer.startDocument();

				//--------------------------------
				// Start header
				//--------------------------------
				m_writer.startHeader();

				m_writer.startHost(hostip, oid, version);
				m_writer.endHost();

				m_writer.endHeader();

				//--------------------------------
				// Start body
				//--------------------------------
				m_writer.startBody();

				_exportRecurse(tree);

				m_writer.endBody();

				//  Terminate the document
				m_writer.endDocument();
				m_writer.flush();
				m_writer.close();

				//  notify we're finish
				postStatusOnUIThread(EXPORT_STATUS.SUCCESS, null, m_nMax, m_nMax);

				Debug.normal("# End of exporting... Successful");

			}
			catch (IOException e) {
				Debug.normal("# End of exporting... Failed");
				Debug.error("ERROR: An error in exporting");
				Debug.error("   msg=" + e.getMessage());

				// Reports how many nodes had been written when the IOException occurred.
				postStatusOnUIThread(EXPORT_STATUS.IO_FAILED, null, m_currPos, m_nMax);
				// The writer closes the caller's stream too, so no file handle is left open.
				try {
					m_writer.close();
				} catch (IOException ignored) {
				}
			}
		}
		else {
			Debug.error("ERROR: An internal error!!!");
		}

	}

	/**
	 * Pre-order: startMib for a node, then all its children, then endMib, so each writer can nest
	 * child entries inside their parent.
	 */
	private void _exportRecurse(TreeNode<MibValue> tree) throws IOException {
		if (tree != null) {
			MibValue val = tree.getData();
			OIDInfo oid = (OIDInfo)val.getTag();

			// Post-increment makes the first node report 0 and the last report m_nMax - 1.
			postStatusOnUIThread(EXPORT_STATUS.EXPRORTING, val, m_currPos++, m_nMax);

			//  Write mib
			m_writer.startMib(oid, val);

			//  Recurse to process the children.
			if (tree.hasChildren()) {
				for (TreeNode<MibValue> child : tree.children()) {
					_exportRecurse(child);
				}
			}

			m_writer.endMib();
		}
	}

	/**
	 * Casts the context to Activity, so any other Context throws ClassCastException; the arguments
	 * are final so the Runnable can capture them.
	 */
	void postStatusOnUIThread(final EXPORT_STATUS sts, final MibValue val, final int curr, final int max) {
		((Activity)m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_listener.onExportStatusListener(sts, val, curr, max);
			}
		});
	}

}
