/*
 * Covers the settings screen and the Settings values it stores: which SNMP fields are shown and
 * enabled for each version and protocol choice, how the stored choices map to SNMP4J constants and
 * protocol ids, and SNMPv3 reads against the agent. It also follows the menus, the licences header
 * and the About dialog, and checks that backing out of the features screen replaces the Model
 * instance. Preference changes are driven by calling the change listener directly, so its effects
 * on other preferences are tested without opening a dialog.
 */
package com.melralor.mibbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.melralor.mibbrowser.activity.ActivityDeviceStatus;
import com.melralor.mibbrowser.activity.ActivityFeatures;
import com.melralor.mibbrowser.activity.ActivityLicense3rd;
import com.melralor.mibbrowser.activity.ActivityOIDList;
import com.melralor.mibbrowser.activity.ActivityPrefSettings;
import com.melralor.mibbrowser.activity.ActivitySearch;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.model.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;

public class SettingsTest extends AppTestBase {

    private Preference pref(PreferenceFragment f, int key) {
        // Looks up a preference by its key string resource; findPreference returns null if the
        // fragment has no such key.
        return f.findPreference(app.getString(key));
    }

    /** What the preference's dialog does when the user picks a value. */
    private void change(PreferenceFragment f, int key, String value) {
        Preference p = pref(f, key);
        // Calling the listener does not by itself persist the new value on p; the tests check only
        // what the listener changes elsewhere.
        p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    private boolean shown(PreferenceFragment f, int key) {
        // Fields that do not belong to the chosen version are removed from the category rather
        // than disabled, so being shown means being found inside key_pref_category.
        return ((android.preference.PreferenceCategory) pref(f, R.string.key_pref_category))
                .findPreference(app.getString(key)) != null;
    }

    @Test
    public void generalSettingsShowTheFieldsOfTheChosenVersionAndProtocols() {
        // EXTRA_SHOW_FRAGMENT opens the general fragment directly, so get(0) below is that
        // fragment.
        Intent i = new Intent(app, ActivityPrefSettings.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ActivityPrefSettings.GeneralPreferenceFragment.class.getName());
        ActivityPrefSettings a = start(ActivityPrefSettings.class, i);
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().getFragments().get(0);
        assertEquals("127.0.0.1", ((android.preference.EditTextPreference) pref(f, R.string.key_pref_host_ip)).getText());
        assertTrue(shown(f, R.string.key_pref_community));
        assertFalse(shown(f, R.string.key_pref_username));

        // Choice "2" switches to v3: the community is removed and all six v3 fields are added.
        change(f, R.string.key_pref_snmp_version, "2");
        assertFalse(shown(f, R.string.key_pref_community));
        for (int k : new int[] {R.string.key_pref_username, R.string.key_pref_context_name, R.string.key_pref_auth_protocol,
                R.string.key_pref_auth_password, R.string.key_pref_priv_protocol, R.string.key_pref_priv_password})
            assertTrue(shown(f, k));

        // Privacy is set to 3 first, so the checks show that choosing no authentication ("0")
        // resets privacy to 0 and disables it along with both passwords.
        ListPreference priv = (ListPreference) pref(f, R.string.key_pref_priv_protocol);
        priv.setValue("3");
        change(f, R.string.key_pref_auth_protocol, "0");
        assertFalse(pref(f, R.string.key_pref_auth_password).isEnabled());
        assertFalse(priv.isEnabled());
        assertEquals("0", priv.getValue());
        assertFalse(pref(f, R.string.key_pref_priv_password).isEnabled());

        // Auth choice 2 enables the privacy list again, while privacy 0 still disables the privacy
        // password.
        change(f, R.string.key_pref_auth_protocol, "2");
        assertTrue(priv.isEnabled());
        change(f, R.string.key_pref_priv_protocol, "0");
        assertFalse(pref(f, R.string.key_pref_priv_password).isEnabled());

        // Going back to version 0 restores the community and removes the v3 fields.
        change(f, R.string.key_pref_snmp_version, "0");
        assertTrue(shown(f, R.string.key_pref_community));
        assertFalse(shown(f, R.string.key_pref_auth_protocol));
    }

    /**
     * Sets up v3 with the given auth password and a timeout of 1, which Settings turns into 1000
     * ms so a failed handshake ends quickly, then reads sysName from the system group.
     */
    private String v3Read(String authPassword) throws Exception {
        useSnmpV3(authPassword);
        setPref(R.string.key_pref_timeout_connection, "1");
        loadModel();
        return loadedValueOf(viewer("1.3.6.1.2.1.1"), "sysName");
    }

    @Test
    public void snmpV3ReadsWithTheUsersProtocolsAndPasswords() throws Exception {
        assertEquals("stand-in-printer", v3Read("mibuser-auth"));
    }

    @Test
    public void snmpV3WithAWrongPasswordFails() throws Exception {
        String shown = v3Read("wrong-password");
        // A wrong password may show up as Failed or as Timeout, so either is accepted.
        assertTrue(shown, shown.equals("Failed") || shown.equals("Timeout"));
    }

    @Test
    public void settingsMapTheStoredChoicesToWhatSnmpStackSends() {
        Settings s = Settings.getInstance();
        // Each pair holds a stored choice and the expected version constant; the unknown choice 7
        // falls back to version1.
        String[][] versions = {{"0", "" + SnmpConstants.version1}, {"1", "" + SnmpConstants.version2c},
                {"2", "" + SnmpConstants.version3}, {"7", "" + SnmpConstants.version1}};
        for (String[] v : versions) {
            setPref(R.string.key_pref_snmp_version, v[0]);
            assertEquals(v[1], "" + s.getSNMPVersion());
        }
        // Auth choices 1 and 2 map to the MD5 and SHA ids, and 0 maps to null.
        setPref(R.string.key_pref_auth_protocol, "1");
        assertEquals(AuthMD5.ID, s.getAuthProtocol());
        setPref(R.string.key_pref_auth_protocol, "2");
        assertEquals(AuthSHA.ID, s.getAuthProtocol());
        setPref(R.string.key_pref_auth_protocol, "0");
        assertNull(s.getAuthProtocol());
        setPref(R.string.key_pref_priv_protocol, "1");
        assertEquals(PrivDES.ID, s.getPrivacyProtocol());
        // Privacy 1 is DES and 5 is AES-256; the unknown choice 9 gives null.
        setPref(R.string.key_pref_priv_protocol, "5");
        assertEquals(PrivAES256.ID, s.getPrivacyProtocol());
        setPref(R.string.key_pref_priv_protocol, "9");
        assertNull(s.getPrivacyProtocol());
        // The timeout is stored in seconds and returned in milliseconds: 3 becomes 3000.
        setPref(R.string.key_pref_timeout_connection, "3");
        assertEquals(3000, s.getTimeoutMs());
    }

    @Test
    public void licencesHeaderListsSnmp4jAndShowsItsLicence() {
        ActivityPrefSettings a = start(ActivityPrefSettings.class, new Intent());
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        // The headers are built by hand: three in all, index 1 opens the licences and index 2 the
        // About dialog.
        a.onBuildHeaders(headers);
        assertEquals(3, headers.size());
        a.onHeaderClick(headers.get(1), 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityLicense3rd.class.getName(), next.getComponent().getClassName());

        ListView list = start(ActivityLicense3rd.class, next).findViewById(R.id.listView);
        // The first row shows the library name, its description and the licence name; tapping it
        // opens a dialog with the full licence text.
        assertEquals("[SNMP4J, SNMP API for Java, Apache License 2.0]", texts(list.getChildAt(0)).toString());
        tap(list, list.getChildAt(0));
        String licence = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDesc)).getText().toString();
        assertTrue(licence.contains("Apache License") && licence.contains("Version 2.0, January 2004"));
    }

    private void assertAboutShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(texts(d.getWindow().getDecorView()).contains(app.getString(R.string.about_text)));
        // Resetting the dialog shadow makes sure the next check cannot pass on this same dialog.
        ShadowDialog.reset();
    }

    @Test
    public void aboutOpensFromTheMenusAndTheSettingsHeader() throws Exception {
        loadModel();
        ActivityOIDList list = start(ActivityOIDList.class, new Intent());
        shadowOf(list).clickMenuItem(R.id.action_about);
        assertAboutShown();

        ActivityDeviceStatus status = startDrawn(ActivityDeviceStatus.class, new Intent());
        shadowOf(status).clickMenuItem(R.id.action_about);
        assertAboutShown();

        ActivityPrefSettings settings = start(ActivityPrefSettings.class, new Intent());
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        settings.onBuildHeaders(headers);
        settings.onHeaderClick(headers.get(2), 2);
        assertAboutShown();
    }

    @Test
    public void menusOpenSettingsAndSearchAndBackReturnsToFeatures() {
        loadModel();
        ActivityOIDList list = start(ActivityOIDList.class, new Intent());
        assertTrue(list.findViewById(R.id.adView) instanceof AdView);
        shadowOf(list).clickMenuItem(R.id.action_settings);
        assertEquals(ActivityPrefSettings.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.action_search);
        assertEquals(ActivitySearch.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // A long press on Back starts the features screen with FLAG_ACTIVITY_CLEAR_TOP, so the
        // screens above it are removed.
        assertTrue(list.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityFeatures.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The Model is captured before Back is pressed on the features screen; finishing that
        // screen must create a new singleton, so the instances differ.
        Model model = Model.getInstance();
        ActivityFeatures features = start(ActivityFeatures.class, back);
        features.onBackPressed();
        assertTrue(features.isFinishing());
        assertNotSame(model, Model.getInstance());
    }
}
