/*
 * Collects a printer report over SNMP into a process-wide singleton. getValues cancels pending
 * requests, sends one GET per entry of the active OID table, then starts a bulk walk of the alert
 * subtree. Each GET reply is decoded to text and stored in its ValuePool, while the walk gathers
 * replies until one leaves the subtree and then turns them into numbered log lines. Both handlers
 * share m_success and m_lastError, and whichever reply finds the stack idle reports through the
 * OnCompleteListener. init clears pools and logs between reports.
 */
package com.melralor.mibbrowser.model;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.activity.ActivityMIBViewer;
import com.melralor.mibbrowser.mibapi.SNMPStack;
import com.melralor.mibbrowser.mibapi.SNMPStack.RESULT_STATUS;
import com.melralor.mibbrowser.mibapi.SNMPStack.SNMPResponse;
import com.melralor.mibbrowser.mibapi.SNMPStack.SNMPResponseListener;
import com.melralor.mibbrowser.utils.OIDCustomDecode;
import com.melralor.mibbrowser.utils.Utils;
import com.melralor.mibbrowser.value.IntegerValue;
import com.melralor.mibbrowser.value.MibValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReportValues {

	/**
	 * Holds one empty entry rather than none, so logs always has at least one element, both before
	 * any walk and when conversion fails.
	 */
	private static final String[] EMPTY_LOG = new String[] { "" };

	private static ReportValues s_ins = null;

	/**
	 * Each pool is also referenced by an Item in the OID tables below, and the response handler
	 * writes into it through that reference.
	 */
	public final ValuePool deviceName = new ValuePool();
	public final ValuePool deviceStatus = new ValuePool();
	public final ValuePool printStatus = new ValuePool();
	public final ValuePool admin = new ValuePool();
	public final ValuePool location = new ValuePool();
	public final ValuePool MAC = new ValuePool();

	public String[] logs = EMPTY_LOG;

	public final ValuePool total_count = new ValuePool();
	public final ValuePool total_duplex = new ValuePool();

	public final ValuePool copy_total_with_colors = new ValuePool();
	public final ValuePool copy_total_with_BW = new ValuePool();
	public final ValuePool copy_total_lsize_with_color = new ValuePool();
	public final ValuePool copy_total_lsize_with_BW = new ValuePool();

	public final ValuePool print_total_with_colors = new ValuePool();
	public final ValuePool print_total_with_BW = new ValuePool();
	public final ValuePool print_total_lsize_with_color = new ValuePool();
	public final ValuePool print_total_lsize_with_BW = new ValuePool();

	public final ValuePool scan_total_fax = new ValuePool();
	public final ValuePool scan_total_fax_lsize = new ValuePool();
	public final ValuePool scan_total_scans = new ValuePool();
	public final ValuePool scan_total_scans_lsize = new ValuePool();
	public final ValuePool scan_total_fax_read = new ValuePool();

	/**
	 * Holds one reported value as an untyped object: the handler stores decoded strings, and init
	 * resets it to null.
	 */
	public static class ValuePool {
		protected Object data;

		public void set(Object data) {
			this.data = data;
		}

		public Object get() {
			return data;
		}

		public String toString() {
			return (data != null ? data.toString() : "");
		}

		/**
		 * Parses the text form. A null value becomes "", which fails to parse, so an unset pool
		 * gives -1, as does any non-numeric text.
		 */
		public Integer toInt() {
			Integer ret;
			try {
				ret = Integer.valueOf(toString());
			} catch (NumberFormatException ex) {
				Debug.warn("WARN: Cannot convert ValuePool to integer, use default value -1");
				ret = -1;
			}
			return ret;
		}
	}

	protected ReportValues() {
	}

	public static ReportValues getInstance() {
		if (s_ins == null)
			s_ins = new ReportValues();
		return s_ins;
	}

	/**
	 * Clears only the pools listed in the active table, plus the alert logs.
	 */
	public void init() {
		for (Item i : m_storage)
			i.pool.set(null);

		logs = EMPTY_LOG;
	}

	/**
	 * Only drops the static reference; the next getInstance builds a fresh object with empty
	 * pools.
	 */
	public void release() {
		s_ins = null;
	}

	public interface OnCompleteListener {
		void onComplete(RESULT_STATUS success, Object userdata);
	}

	private static final String ALERT_OID = "1.3.6.1.2.1.43.18.1";

	private OnCompleteListener m_listener;
	private RESULT_STATUS m_success = RESULT_STATUS.SUCCESS;
	private Object m_userdata;
	private String m_lastError;
	private Date m_updateDate = new Date();

	/**
	 * Pairs an OID with the pool its GET result lands in. The Item itself goes out as request
	 * userdata and comes back on the response.
	 */
	private class Item {

		public Item(ValuePool storage, String id) {
			pool = storage;
			this.id = id;
		}

		public ValuePool pool;
		public String id;

	}

	/**
	 * Field initializers run in textual order, so these tables must stay below the pool fields or
	 * they would capture null pools.
	 */
	private final Item[] m_storage_standard_version = {
			new Item(deviceName, "1.3.6.1.2.1.1.1.0"),
			new Item(deviceStatus, "1.3.6.1.2.1.25.3.2.1.5.1"),
			new Item(printStatus, "1.3.6.1.2.1.25.3.5.1.1.1"),
			new Item(admin, "1.3.6.1.2.1.1.5.0"),
			new Item(location, "1.3.6.1.2.1.1.6.0"),
			new Item(MAC, "1.3.6.1.2.1.2.2.1.6.1"), };

	private final Item[] m_storage_konicaminolta_version = {
			new Item(deviceName, "1.3.6.1.2.1.1.1.0"), // .SNMPv2.sysDescr
			new Item(deviceStatus, "1.3.6.1.2.1.25.3.2.1.5.1"),
			new Item(printStatus, "1.3.6.1.2.1.25.3.5.1.1.1"),
			new Item(admin, "1.3.6.1.2.1.1.5.0"),
			new Item(location, "1.3.6.1.2.1.1.6.0"),
			new Item(MAC, "1.3.6.1.2.1.2.2.1.6.1"),
			new Item(total_count, "1.3.6.1.4.1.18334.1.1.1.5.7.2.1.1.0"),
			new Item(total_duplex, "1.3.6.1.4.1.18334.1.1.1.5.7.2.1.3.0"),
			new Item(copy_total_with_colors,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.2.1.5.2.1"),
			new Item(copy_total_with_BW,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.2.1.5.1.1"),
			new Item(copy_total_lsize_with_color,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.2.1.7.2.1"),
			new Item(copy_total_lsize_with_BW,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.2.1.7.1.1"),
			new Item(print_total_with_colors,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.2.1.5.2.2"),
			new Item(print_total_with_BW,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.2.1.5.1.2"),
			new Item(print_total_lsize_with_color,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.2.1.7.2.2"),
			new Item(print_total_lsize_with_BW,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.2.1.7.1.2"),
			new Item(scan_total_fax, "1.3.6.1.4.1.18334.1.1.1.5.7.2.3.1.12.2"),
			new Item(scan_total_fax_lsize,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.3.1.14.2"),
			new Item(scan_total_scans, "1.3.6.1.4.1.18334.1.1.1.5.7.2.3.1.5.1"),
			new Item(scan_total_scans_lsize,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.3.1.6.1"),
			new Item(scan_total_fax_read,
					"1.3.6.1.4.1.18334.1.1.1.5.7.2.3.1.5.2") };

	/**
	 * Settings.VERSION is a compile-time constant, so the table is fixed per build. Only the
	 * longer table fills the counter pools.
	 */
	private final Item[] m_storage = Settings.VERSION == Settings.SUPPORTED_VERSION.PRINTER_STANDARD ? m_storage_standard_version
			: m_storage_konicaminolta_version;

	private final SNMPStack m_snmp = SNMPStack.getInstance();

	/**
	 * Shared by every GET from getValues. It fills one pool per successful reply and otherwise
	 * records the failure for the completion callback.
	 */
	private final SNMPResponseListener h_mibLoadResponseListener = new SNMPResponseListener() {

		@Override
		public Boolean onResponse(SNMPResponse resp) {
			Debug.Assert(resp != null);
			if (resp == null)
				return false;

			if (resp.status == RESULT_STATUS.SUCCESS && resp.values != null
					&& !resp.values.isEmpty()) {

				Item item = (Item) resp.userdata;

				MibValue val = resp.values.get(0);

				String value = val.toString();

				// decode integer value to corresponding description
				if (val instanceof IntegerValue) {
					// An enumerated integer is replaced by the model's description for this OID
					// when one exists; otherwise the number text stays.
					int nVal = ((IntegerValue) val).getValue();
					String explain = Model.getInstance().getEnumDescription(
							item.id, nVal);
					if (explain != null) {
						value = explain;
					}
				}

				// Custom decoding runs last, keyed by the requested OID, on the possibly replaced
				// text.
				value = OIDCustomDecode.convertToString(resp.oid_request, value);

				item.pool.set(value);

			} else {
				// A later failure overwrites an earlier one, so the callback reports the latest
				// failure seen.
				m_success = resp.status;
				m_lastError = resp.msgError;
				// A timeout cancels all queued requests instead of letting each one time out in
				// turn.
				if (m_success == RESULT_STATUS.TIMEOUT)
					m_snmp.cancelAll();
			}

			// Completion fires from whichever reply, GET or alert walk, finds the stack idle; the
			// date stamp is what getUpdatedDate returns.
			if (!m_snmp.isRunning() && m_listener != null) {
				m_updateDate = new Date();
				m_listener.onComplete(m_success, m_userdata);
			}

			return false;
		}
	};

	public void getValues(OnCompleteListener listener, Object userdata) {
		// Pending requests from an earlier call are cancelled before the shared status, error and
		// listener are reset for this round.
		m_snmp.cancelAll();
		m_listener = listener;
		m_userdata = userdata;
		m_success = RESULT_STATUS.SUCCESS;
		m_lastError = "";

		// Each Item travels as userdata so the shared handler knows which pool to fill.
		for (Item i : m_storage)
			m_snmp.get(i.id, h_mibLoadResponseListener, i);

		_getAlertTable(ALERT_OID);

	}

	// --------------------------------------------------------------
	// GET alert group

	private Boolean m_bLoadAlertSuccess = false;

	/**
	 * Walks the subtree under oid with repeated bulk requests, keeping every successful reply in
	 * resplist until one falls outside the subtree.
	 */
	private void _getAlertTable(final String oid) {
		final ArrayList<SNMPResponse> resplist = new ArrayList<SNMPResponse>();
		SNMPResponseListener listener = new SNMPResponseListener() {
			@Override
			public Boolean onResponse(SNMPResponse resp) {
				if (resp == null)
					return false;

				if (resp.status != RESULT_STATUS.SUCCESS) {
					Debug.warn("WARN: Cannot read OID: %s ", resp.oid_response);
					m_success = resp.status;
					m_lastError = resp.msgError;
					// Clearing the flag stops a table from being built out of a partial walk.
					m_bLoadAlertSuccess = false;
					if (m_success == RESULT_STATUS.TIMEOUT)
						m_snmp.cancelAll();
				} else {
					resplist.add(resp);

					// A reply still inside the subtree means more rows may follow. The walk
					// continues from that OID and returns before the completion check, so
					// completion cannot fire mid-walk.
					if (Utils.isChildOID(oid, resp.oid_response)) {
						Debug.normal(
								"...continue to get next buffer from oid (%s)",
								resp.oid_response);
						m_snmp.getBulk(resp.oid_response, this, resp.userdata);
						return false;
					}

					// Reached once a reply leaves the subtree. The collected replies become a
					// table of columns, and a failed conversion marks the result as a bad value.
					if (m_bLoadAlertSuccess) {
						ArrayList<ArrayList<MibValue>> table = ActivityMIBViewer
								.convertToTable(oid, resplist);

						if (table == null) {
							m_success = RESULT_STATUS.ERR_BAD_VALUE;
						} else {
							logs = _convertMibTable2Logs(table);
						}
					}
				}

				if (!m_snmp.isRunning() && m_listener != null) {
					m_updateDate = new Date();
					m_listener.onComplete(m_success, m_userdata);
				}

				return true;
			}
		};

		// Set before the first request; any failed reply turns it off.
		m_bLoadAlertSuccess = true;

		m_snmp.getBulk(oid, listener, null);
	}

	/**
	 * Expects the nine-column alert table. Columns 1, 6 and 7 supply the severity, code and
	 * description of each row.
	 */
	private String[] _convertMibTable2Logs(ArrayList<ArrayList<MibValue>> table) {

		if (table == null || table.isEmpty())
			return EMPTY_LOG;

		Debug.Assert(table.size() == 9);
		if (table.size() != 9) {
			Debug.error("ERROR: internal error");
			return EMPTY_LOG;
		}

		// Alert severity levels
		final ArrayList<MibValue> levels = table.get(1);

		final ArrayList<MibValue> codes = table.get(6);
		final ArrayList<MibValue> desc = table.get(7);

		// Builds one line per code, in table order. For example, level 4, code 12 and description
		// "Paper jam" in row 0 give "1;W-0012;Paper jam".
		final String[] ret = new String[codes.size()];

		for (int i = 0; i < codes.size(); i++) {
			int nLevel = Integer.valueOf(levels.get(i).toString());

			// U stays for any severity not listed below.
			String prefix = "U";
			switch (nLevel) {
			case 1:
				prefix = "O";
				break;

			case 3:
				prefix = "E";
				break;

			case 4:
				prefix = "W";
				break;

			case 5:
				prefix = "w";
				break;

			default:
				Debug.Assert(false);
				break;
			}

			String stCode = String.format(Locale.US, "%s-%04d", prefix, Integer
					.valueOf(codes.get(i).toString()));

			String stDesc = desc.get(i).toString();

			// Row numbers start at 1 for display.
			ret[i] = String.format(Locale.US, "%s;%s;%s", i + 1,
					stCode, stDesc);
		}

		return ret;
	}

	public Date getUpdatedDate() {
		return m_updateDate;
	}

	public String getLastError() {
		return m_lastError;
	}
}
