/*
 * Follows the first launch: the welcome screen loads the dictionary into the Model and hands over
 * to the features screen, which shows a startup dialog until a host and port are saved in
 * Settings. The second test starts with no configured host and ends by showing that a saved host
 * suppresses the dialog on the next start.
 */
package com.melralor.mibbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.melralor.mibbrowser.activity.ActivityFeatures;
import com.melralor.mibbrowser.activity.ActivityWelcome;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.model.Settings;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void welcomeLoadsTheDictionaryAndHandsOverToFeatures() throws Exception {
        ActivityWelcome welcome = start(ActivityWelcome.class, new Intent());
        // Loading finishes asynchronously, so the test waits until the next activity is started;
        // peek leaves that activity queued for getNextStartedActivity.
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityFeatures.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals("mib-2", Model.getInstance().getOIDInfo("1.3.6.1.2.1").m_stName);
        // Three packages are expected from the bundled dictionary files.
        assertEquals(3, Model.getInstance().getOIDPackages().size());
    }

    @Test
    public void firstRunShowsStartupDialogAndSaveStoresHostAndPort() {
        ActivityFeatures features = start(ActivityFeatures.class, new Intent());
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertNotNull(dlg);
        EditText ip = dlg.findViewById(R.id.etHostIP);
        ip.setText("");
        ip.append("10.0.0.7");
        // The field rejects the trailing x, so the address stays 10.0.0.7.
        ip.append("x");
        assertEquals("10.0.0.7", ip.getText().toString());
        ((EditText) dlg.findViewById(R.id.etHostPort)).setText("");
        // An empty port is refused with a not-a-number toast, and the dialog stays open.
        dlg.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.msg_not_a_number), ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isShowing());
        ((EditText) dlg.findViewById(R.id.etHostPort)).setText("1162");
        dlg.findViewById(R.id.btnSave).performClick();

        Settings s = Settings.getInstance();
        // The host is stored as four address bytes and the port as an int.
        assertEquals("[10, 0, 0, 7]", Arrays.toString(s.getHostIP()));
        assertEquals(1162, s.getHostPort());
        assertTrue(!dlg.isShowing());
        // configured: the next start shows no dialog
        ShadowDialog.reset();
        start(ActivityFeatures.class, new Intent());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
