/*
 * Reads and writes SNMP connection and mail settings in the default SharedPreferences, taking
 * preference keys and most defaults from string resources. The singleton must get init(Context)
 * before any getter or setter, because each one goes through the stored context and preferences.
 * Numbers are stored as strings and parsed on read. Stored indexes are mapped onto snmp4j version
 * constants and protocol OIDs. The class also holds the compile-time switch that picks the OID
 * table ReportValues uses.
 */
package com.melralor.mibbrowser.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.smi.OID;

public class Settings {

	public enum SUPPORTED_VERSION {
		PRINTER_STANDARD, PRINTER_KONICAMINOLTA
	}

	// Alway choose default version here
	public static final SUPPORTED_VERSION VERSION = SUPPORTED_VERSION.PRINTER_STANDARD;

	public static final boolean ENABLE_ADVERTISING = true;

	// --------------------

	private static Settings s_ins = null;

	private SharedPreferences m_prefs = null;
	private Context m_cnt = null;

	public static Settings getInstance() {
		if (s_ins == null)
			s_ins = new Settings();

		return s_ins;
	}

	/**
	 * Must run before any other instance method, because the getters read m_prefs and m_cnt, which
	 * stay null until then. Returns this so calls can chain after getInstance.
	 */
	public Settings init(Context cnt) {
		m_prefs = PreferenceManager.getDefaultSharedPreferences(cnt);

		if (m_prefs == null)
			Debug.error("ERROR: Cannot read sharedPreference for setup settings");

		m_cnt = cnt;

		return this;
	}

	/**
	 * Splits the stored dotted text into up to four ints. Fewer than four parts leave the trailing
	 * slots at zero, and a non-numeric part throws NumberFormatException.
	 */
	public int[] getHostIP() {
		String def = m_cnt.getString(R.string.settings_host_ip_def);

		String hostname = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_host_ip), def);

		String[] fields = hostname.split("\\.");
		int[] ip = new int[4];

		Debug.Assert(fields.length == 4,
				"ERROR: Has some wrong in host-ip settings");

		// Parts past the fourth are left out.
		for (int i = 0; i < fields.length && i < ip.length; i++)
			ip[i] = Integer.valueOf(fields[i]);

		return ip;
	}

	public void setHostIP(String ipv4) {
		SharedPreferences.Editor editor = m_prefs.edit();
		editor.putString(m_cnt.getString(R.string.key_pref_host_ip), ipv4);
		// commit writes synchronously and reports whether the value was stored; the result is only
		// asserted.
		boolean ret = editor.commit();
		Debug.Assert(ret);
	}

	public void setHostPort(int port) {
		SharedPreferences.Editor editor = m_prefs.edit();
		// Stored as text, matching how getHostPort and the other numeric getters read their values
		// back.
		editor.putString(m_cnt.getString(R.string.key_pref_host_port), port + "");
		editor.commit();
	}

	public int getHostPort() {
		String def = m_cnt.getString(R.string.settings_host_port_def);

		String port = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_host_port), def);

		// Throws NumberFormatException if the stored text is not a number.
		return Integer.valueOf(port);
	}

	public int getTimeoutMs() {

		String def = m_cnt.getString(R.string.settings_timeout_def);
		String val = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_timeout_connection), def);
		int n = Integer.valueOf(val);
		// The setting is kept in seconds, so "5" gives 5000 ms.
		return n * 1000;
	}

	public String getSNMPComunity() {
		String def = m_cnt.getString(R.string.settings_comunity_def);
		String val = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_community), def);
		return val;
	}

	/**
	 * The stored value is an index, not a protocol version: 0, 1 and 2 map to v1, v2c and v3. Any
	 * other index logs an error and falls back to v1.
	 */
	public int getSNMPVersion() {
		int def = Integer.parseInt(m_cnt
				.getString(R.string.settings_snmp_version_def));
		String val = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_snmp_version),
				String.valueOf(def));
		int v = Integer.parseInt(val);
		switch (v) {
		case 0:
			return SnmpConstants.version1;
		case 1:
			return SnmpConstants.version2c;
		case 2:
			return SnmpConstants.version3;

		default:
			Debug.error("ERROR: Unknown SNMP version (%d)", v);
			break;
		}
		return SnmpConstants.version1;
	}

	public String getUsename() {
		String val = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_username), "restrict");
		return val;
	}

	public String getAuthPwd() {
		String val = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_auth_password), "12345678");
		return val;
	}

	public String getPrivPwd() {
		String val = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_priv_password), "12345678");
		return val;
	}

	/**
	 * Maps the stored index to an snmp4j privacy protocol OID. Index 0 and unknown indexes both
	 * return null, so the result alone cannot tell them apart.
	 */
	public OID getPrivacyProtocol() {

		String val = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_priv_protocol),
				String.valueOf(0));

		int v = Integer.parseInt(val);
		switch (v) {
		case 0:
			return null;
		case 1:
			return PrivDES.ID;
		case 2:
			return Priv3DES.ID;

		case 3:
			return PrivAES128.ID;
		case 4:
			return PrivAES192.ID;
		case 5:
			return PrivAES256.ID;

		default:
			Debug.error("ERROR: Unknown SNMP - Privacy Protocol (%d)", v);
			break;
		}
		return null;
	}

	/**
	 * Uses the same scheme for authentication: 1 is MD5, 2 is SHA, and 0 or an unknown index gives
	 * null.
	 */
	public OID getAuthProtocol() {
		String val = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_auth_protocol),
				String.valueOf(0));
		int v = Integer.parseInt(val);
		switch (v) {
		case 0:
			return null;
		case 1:
			return AuthMD5.ID;
		case 2:
			return AuthSHA.ID;

		default:
			Debug.error("ERROR: Unknown SNMP - Authen Protocol (%d)", v);
			break;
		}
		return null;
	}

	public String getContextName() {
		String val = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_context_name), "public");
		return val;
	}

	/**
	 * The stored list is split on semicolons, so "a;b" yields two entries and an empty string
	 * yields one empty entry.
	 */
	public String[] getMailAddresses() {
		String def = m_cnt.getString(R.string.settings_mail_default);
		return m_prefs.getString(
				m_cnt.getString(R.string.key_pref_mail_addresses), def).split(
				";");
	}

	public String getMailSubject() {
		String def = m_cnt.getString(R.string.settings_mail_subject);
		String val = m_prefs.getString(
				m_cnt.getString(R.string.key_pref_mail_subject), def);
		return val;
	}

}
