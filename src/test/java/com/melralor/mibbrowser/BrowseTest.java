/*
 * Tests the dictionary screens against the SNMP agent that AppTestBase sets up: the OID list's
 * groups and taps, leaf reads and the timeout text in the viewer, walking a table into entry rows
 * and their columns, and the search screen's matching, reads and tap routing. Each test loads the
 * model first, because the screens read the Model singleton. Some steps use holdSnmp to keep SNMP
 * work queued on AsyncTask's serial executor while the UI changes, then release it to check where
 * the late answer lands.
 */
package com.melralor.mibbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.melralor.mibbrowser.activity.ActivityMIBViewer;
import com.melralor.mibbrowser.activity.ActivityOIDList;
import com.melralor.mibbrowser.activity.ActivitySearch;
import com.melralor.mibbrowser.mibapi.SNMPStack;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.struct.OIDInfo;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTestBase {

    /**
     * getNextStartedActivity consumes the intent it returns, so a later call yields the next
     * start, or null when nothing else was started.
     */
    private static OIDInfo openedOID(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityMIBViewer.class.getName(), next.getComponent().getClassName());
        return (OIDInfo) next.getSerializableExtra(ActivityMIBViewer.INTENT_OID_OBJECT);
    }

    @Test
    public void oidListShowsThePackagesAndATapOpensTheViewer() throws Exception {
        loadModel();
        ActivityOIDList a = start(ActivityOIDList.class, new Intent());
        ExpandableListView list = a.findViewById(R.id.explandable_list);
        // The third group is expanded by position, so the test depends on this group order.
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals("Standard MIB", texts(list.getChildAt(0)).get(0));
        assertEquals("Host MIB", texts(list.getChildAt(1)).get(0));
        list.expandGroup(2);
        idleUntil(() -> row(list, "printmib") != null);
        // A package row's texts come out as name, OID and description, in layout order.
        assertEquals("[printmib, 1.3.6.1.2.1.43, Printer MIB]", texts(row(list, "printmib")).toString());
        tap(list, row(list, "printmib"));
        assertEquals("1.3.6.1.2.1.43", openedOID(a).getID());
    }

    @Test
    public void viewerReadsEachLeafFromThePrinter() throws Exception {
        loadModel();
        ExpandableListView list = viewer("1.3.6.1.2.1.1");
        assertEquals("stand-in-printer", loadedValueOf(list, "sysName"));
        // 72 is 64 + 8, the layer-7 and layer-4 service bits, so the value is shown followed by
        // the names of both bits.
        assertEquals("72 ( end-to-end | applications )", loadedValueOf(list, "sysServices"));
        // The uptime changes from run to run, so only the shape of its text is checked.
        assertTrue(loadedValueOf(list, "sysUpTime").matches("\\d+ days \\d+ hours \\d+ minutes \\d+ seconds"));
    }

    @Test
    public void unreachableDeviceShowsTheTimeoutText() throws Exception {
        loadModel();
        // The closed port plus the one-second timeout leaves the read unanswered, and the value
        // column ends on the timeout text.
        pointAtClosedPort();
        assertEquals("Timeout", loadedValueOf(viewer("1.3.6.1.2.1.1"), "sysDescr"));
    }

    @Test
    public void tableIsWalkedIntoRowsAndARowListsItsColumns() throws Exception {
        loadModel();
        // The hold is queued before the viewer starts, so the table walk cannot answer before the
        // header clicks.
        CountDownLatch hold = holdSnmp();
        ExpandableListView alerts = viewer("1.3.6.1.2.1.43.18.1");
        // the header is collapsed and expanded again while the walk waits for its answer
        alerts.performItemClick(alerts.getChildAt(0), 0, 0);
        // The second click on group 0 brings the header back to its first state; the rows must
        // still appear once the held walk answers.
        alerts.performItemClick(alerts.getChildAt(0), 0, 0);
        hold.countDown();
        // Entry rows are named by the table's index suffix, so seeing both 1.1 and 1.2 shows that
        // the walk produced two rows.
        idleUntil(() -> row(alerts, "prtAlertEntry (1.2)") != null);
        assertNotNull(row(alerts, "prtAlertEntry (1.1)"));

        ActivityMIBViewer devices = start(ActivityMIBViewer.class, new Intent(app, ActivityMIBViewer.class)
                .putExtra(ActivityMIBViewer.INTENT_OID_OBJECT, Model.getInstance().getOIDInfo("1.3.6.1.2.1.25.3.2")));
        ExpandableListView list = devices.findViewById(R.id.explandable_list);
        idleUntil(() -> row(list, "hrDeviceEntry (1)") != null);
        tap(list, row(list, "hrDeviceEntry (1)"));
        OIDInfo entry = openedOID(devices);
        // The entry opened from row 1 carries the instance suffix ".1", which its column reads
        // use.
        assertEquals(".1", entry.m_stSuffix);

        ExpandableListView columns = start(ActivityMIBViewer.class, new Intent(app, ActivityMIBViewer.class)
                .putExtra(ActivityMIBViewer.INTENT_OID_OBJECT, entry)).findViewById(R.id.explandable_list);
        assertEquals("1.3.6.1.2.1.25.3.1.5 (hrDevicePrinter)", loadedValueOf(columns, "hrDeviceType (2)"));
        assertEquals("2 (running)", loadedValueOf(columns, "hrDeviceStatus (5)"));
        // A column with no instance at that index shows "No such name" instead of failing the
        // whole screen.
        assertEquals("No such name", loadedValueOf(columns, "hrDeviceID (4)"));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so the value must be shown unsigned
        // and not as a negative int.
        assertEquals("3000000000", loadedValueOf(columns, "hrDeviceErrors (6)"));
    }

    @Test
    public void searchListsMatchesReadsValuesAndOpensParents() throws Exception {
        loadModel();
        ActivitySearch s = start(ActivitySearch.class, new Intent());
        EditText et = s.findViewById(R.id.etSearch);
        ListView list = s.findViewById(R.id.listView);
        View noItem = s.findViewById(R.id.imgNoitem);

        // "SysN" matches sysName, so matching ignores case; before any read, the value column
        // shows the scalar's instance OID.
        et.setText("SysN");
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("1.3.6.1.2.1.1.5.0", valueOf(list, "sysName"));
        tap(list, row(list, "sysName"));
        assertEquals("stand-in-printer", loadedValueOf(list, "sysName"));
        // the row is shown for another OID before the answer comes: the answer stays out of it
        CountDownLatch hold = holdSnmp();
        tap(list, row(list, "sysName"));
        et.setText("sysloc");
        idleUntil(() -> row(list, "sysLocation") != null);
        hold.countDown();
        // The wait lasts until SNMPStack has nothing running, so the held sysName answer has come
        // in before the row is checked, and the row must still show sysLocation's OID.
        idleUntil(() -> !SNMPStack.getInstance().isRunning());
        assertEquals("1.3.6.1.2.1.1.6.0", valueOf(list, "sysLocation"));

        et.setText("1.3.6.1.2.1.43.18");
        idleUntil(() -> row(list, "prtAlertDescription") != null);
        // A search by OID prefix lists the objects under it and keeps the no-item image hidden.
        assertEquals(View.INVISIBLE, noItem.getVisibility());

        et.setText("nothing-like-this");
        idleUntil(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, noItem.getVisibility());

        et.setText("ifdescr");
        idleUntil(() -> row(list, "ifDescr") != null);
        // ifDescr is a table column with no single instance, so the tap shows the toast instead of
        // reading.
        tap(list, row(list, "ifDescr"));
        assertEquals(s.getString(R.string.msg_cannot_get_cell_oid), ShadowToast.getTextOfLatestToast());

        et.setText("system");
        idleUntil(() -> row(list, "system") != null);
        tap(list, row(list, "system"));
        assertEquals("1.3.6.1.2.1.1", openedOID(s).getID());
        // A tap on a non-leaf node opens the viewer once; no second activity is started.
        assertNull(shadowOf(s).getNextStartedActivity());

        et.setText("iso");
        assertEquals("1.0", valueOf(list, "iso"));
        int toasts = ShadowToast.shownToastCount();
        tap(list, row(list, "iso"));
        // The root shows an instance-style OID, yet a tap gives exactly one toast and starts
        // nothing.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(s.getString(R.string.msg_cannot_get_cell_oid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
