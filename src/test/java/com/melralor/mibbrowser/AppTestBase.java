package com.melralor.mibbrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melralor.mibbrowser.activity.ActivityMIBViewer;
import com.melralor.mibbrowser.mibapi.SNMPStack;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.model.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared set-up: the app's settings point at the printer stand-in (snmpd on this machine, port
 * 1161), and the dictionary is loaded the way ActivityWelcome loads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final int PRINTER_PORT = 1161;
    protected Application app;

    @Before
    public void setUpSettings() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setPref(R.string.key_pref_timeout_connection, "2");
        Settings.getInstance().init(app).setHostIP("127.0.0.1");
        Settings.getInstance().setHostPort(PRINTER_PORT);
    }

    @After
    public void cancelRequests() {
        SNMPStack.getInstance().cancelAll();
    }

    protected void setPref(int keyRes, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(keyRes), value).commit();
    }

    /** The stand-in's SNMPv3 user: SHA and AES-128, with this authentication password. */
    protected void useSnmpV3(String authPassword) {
        setPref(R.string.key_pref_snmp_version, "2");
        setPref(R.string.key_pref_username, "mibuser");
        setPref(R.string.key_pref_context_name, "");
        setPref(R.string.key_pref_auth_protocol, "2");
        setPref(R.string.key_pref_auth_password, authPassword);
        setPref(R.string.key_pref_priv_protocol, "3");
        setPref(R.string.key_pref_priv_password, "mibuser-priv");
    }

    /** Points the settings at a port with nothing behind it, with the shortest timeout. */
    protected void pointAtClosedPort() {
        setPref(R.string.key_pref_timeout_connection, "1");
        Settings.getInstance().setHostPort(PRINTER_PORT + 1);
    }

    /** What ActivityWelcome's loading task does before it hands over. */
    protected Model loadModel() {
        Model model = Model.getInstance();
        model.init(app);
        Settings.getInstance().init(app);
        model.load(app);
        return model;
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The MIB viewer opened on a dictionary OID, as the OID list opens it; its list. */
    protected ExpandableListView viewer(String oid) {
        Intent i = new Intent(app, ActivityMIBViewer.class)
                .putExtra(ActivityMIBViewer.INTENT_OID_OBJECT, Model.getInstance().getOIDInfo(oid));
        return start(ActivityMIBViewer.class, i).findViewById(R.id.explandable_list);
    }

    /**
     * Starts the screen with SNMP answers held back until it has drawn its first frame (and so
     * built its menu), as on a device.
     */
    protected <T extends Activity> T startDrawn(Class<T> cls, Intent intent) {
        CountDownLatch firstFrame = holdSnmp();
        T a = start(cls, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        firstFrame.countDown();
        return a;
    }

    /** Holds SNMP work (AsyncTask's serial executor) back until the latch is counted down. */
    protected static CountDownLatch holdSnmp() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /** Runs the main looper until the condition holds (SNMP answers arrive from worker threads). */
    protected static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean())
                return;
        }
        assertTrue("condition not reached in time", cond.getAsBoolean());
    }

    /** The shown row (of a list) whose first text starts with the name, or null. */
    protected static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<String> t = texts(list.getChildAt(i));
            if (!t.isEmpty() && t.get(0).startsWith(name))
                return list.getChildAt(i);
        }
        return null;
    }

    /** The value column (tvOID) of a row, once the list shows the row. */
    protected static String valueOf(ViewGroup list, String name) throws InterruptedException {
        idleUntil(() -> row(list, name) != null);
        return ((TextView) row(list, name).findViewById(R.id.tvOID)).getText().toString();
    }

    /** Waits until the row's value column holds something other than the loading text. */
    protected static String loadedValueOf(ViewGroup list, String name) throws InterruptedException {
        String loading = RuntimeEnvironment.getApplication().getString(R.string.connect_loading);
        idleUntil(() -> row(list, name) != null
                && !((TextView) row(list, name).findViewById(R.id.tvOID)).getText().toString().equals(loading));
        return valueOf(list, name);
    }

    /** Taps a shown row the way the list does. */
    protected static void tap(android.widget.AbsListView list, View row) {
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Every TextView text under the view, in layout order. */
    protected static ArrayList<String> texts(View v) {
        ArrayList<String> out = new ArrayList<>();
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
