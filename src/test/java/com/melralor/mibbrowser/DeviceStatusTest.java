/*
 * Tests the device-status and reports screens: device info and alert rows read over SNMP, refresh
 * from the menu, the messages for a non-printer agent and for an unreachable one, report counters,
 * the mail sent through a chooser, and private helpers reached by reflection. ReportValues is a
 * singleton, so counters or a device name set in a test stay visible to screens started later in
 * that test. startDrawn keeps SNMP answers back until the first frame, so the menu exists before
 * the data lands.
 */
package com.melralor.mibbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.mibbrowser.activity.ActivityDeviceStatus;
import com.melralor.mibbrowser.activity.ActivityReports;
import com.melralor.mibbrowser.model.ReportValues;
import com.melralor.mibbrowser.utils.SendTo;
import com.melralor.mibbrowser.value.IntegerValue;
import com.melralor.mibbrowser.value.MibValue;
import com.melralor.mibbrowser.value.StringValue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DeviceStatusTest extends AppTestBase {

    /**
     * The wait ends when the refresh-time text is filled; the failure cases below rely on it being
     * filled after a failed load as well.
     */
    private ActivityDeviceStatus loadedStatus() throws Exception {
        loadModel();
        ActivityDeviceStatus a = startDrawn(ActivityDeviceStatus.class, new Intent());
        TextView refreshed = a.findViewById(R.id.tvRefreshTime);
        idleUntil(() -> refreshed.getText().length() > 0);
        return a;
    }

    @Test
    public void deviceStatusShowsDeviceInfoAndOneRowPerAlert() throws Exception {
        ActivityDeviceStatus a = loadedStatus();
        ArrayList<String> dev = texts(a.findViewById(R.id.tblViewDevInfo));
        // The device table's texts alternate label and value: indexes 4 to 11 are four such pairs,
        // and 14 to 15 are the host pair built from the settings' IP and port.
        assertEquals("[Device status, 2 (running), Printer status, 3 (idle), Administrator, stand-in-printer, "
                + "Location, Stand-in lab]", dev.subList(4, 12).toString());
        assertEquals("[SNMP host, 127.0.0.1:1161]", dev.subList(14, 16).toString());
        // After the three header cells, each alert gives its number, code and description.
        assertEquals("[No, Code, Description, 1, W-0012, Toner almost empty, 2, E-0008, Paper jam]",
                texts(a.findViewById(R.id.tblViewSysLogs)).toString());
        assertTrue(((TextView) a.findViewById(R.id.tvRefreshTime)).getText().toString().startsWith("Refreshed at "));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnReports).getVisibility());

        // The first alert row is kept so that, after refresh, it can be shown detached: the rows
        // are rebuilt, not appended to, and the table again holds 3 header texts plus 2 rows of 3.
        View oldRow = ((ViewGroup) a.findViewById(R.id.tblViewSysLogs)).getChildAt(1);
        // Clicking the menu item works only because startDrawn let the menu be built before the
        // answers came.
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        assertEquals("Refreshing…", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> a.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        assertEquals(9, texts(a.findViewById(R.id.tblViewSysLogs)).size());
        assertFalse(oldRow.isAttachedToWindow());
    }

    @Test
    public void refreshIsOfferedWhenTheLoadEndsBeforeTheMenuIsBuilt() throws Exception {
        loadModel();
        // Without visible() no frame is drawn, so the menu is not yet built while the load runs;
        // the load ends first, visible() then builds the menu, and the refresh item read by
        // reflection must come up enabled.
        ActivityController<ActivityDeviceStatus> c = Robolectric.buildActivity(ActivityDeviceStatus.class).create().start().resume();
        idleUntil(() -> c.get().findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        c.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Field refresh = ActivityDeviceStatus.class.getDeclaredField("m_refreshMenuItem");
        refresh.setAccessible(true);
        assertTrue(((MenuItem) refresh.get(c.get())).isEnabled());
    }

    @Test
    public void deviceWithoutPrinterDataOrUnreachableShowsItsMessage() throws Exception {
        // With the community set to "plain", the load ends on the non-printer message; "public" is
        // restored so that the next failure comes only from the closed port.
        setPref(R.string.key_pref_community, "plain");
        loadedStatus();
        assertEquals("The device is not a printer", ShadowToast.getTextOfLatestToast());

        setPref(R.string.key_pref_community, "public");
        pointAtClosedPort();
        loadedStatus();
        assertEquals("Timeout: cannot load the data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportsShowTheCountersAndOpenTheSystemLog() throws Exception {
        // Counters set straight on the singleton are shown without any SNMP read; a counter left
        // unset shows -1.
        ReportValues rpt = ReportValues.getInstance();
        rpt.total_count.set("120");
        rpt.copy_total_with_colors.set("7");
        rpt.copy_total_with_BW.set("5");
        ActivityReports a = start(ActivityReports.class, new Intent());
        assertEquals("[Counter, Pages, Total, 120, Total Duplex, -1]", texts(a.findViewById(R.id.tblViewTotal)).toString());
        // The copy table's total row is colour 7, black-and-white 5, and their sum 12.
        assertEquals("[Total, 7, 5, 12]", texts(a.findViewById(R.id.tblViewCopy)).subList(4, 8).toString());
        assertEquals(6, texts(a.findViewById(R.id.tblViewScan)).size() - 3);
        assertTrue(((TextView) a.findViewById(R.id.tvRefreshTime)).getText().toString().startsWith("Refreshed at "));

        // The system-log button starts the status screen and finishes the reports screen.
        a.findViewById(R.id.btnSysLog).performClick();
        assertEquals(ActivityDeviceStatus.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sendToMailsTheReportThroughAChooser() throws Exception {
        // Two addresses joined by ';' must come out as a two-element EXTRA_EMAIL array; {device}
        // and {date} in the subject expand, the date as yyyy-MM-dd.
        setPref(R.string.key_pref_mail_addresses, "a@x.example;b@x.example");
        setPref(R.string.key_pref_mail_subject, "Report of {device} on {date}");
        // loadedStatus fills ReportValues from SNMP first; the counters below then overwrite what
        // the agent sent.
        loadedStatus();
        ReportValues rpt = ReportValues.getInstance();
        rpt.copy_total_with_colors.set("7");
        rpt.copy_total_with_BW.set("5");
        rpt.print_total_with_colors.set("3");
        rpt.print_total_with_BW.set("2");
        ActivityReports r = start(ActivityReports.class, new Intent());
        r.findViewById(R.id.btnSendTo).performClick();
        Intent chooser = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("[a@x.example, b@x.example]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        String device = rpt.deviceName.toString();
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).matches("Report of \\Q" + device + "\\E on \\d{4}-\\d\\d-\\d\\d"));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("    Device status : 2 (running)\n"));
        assertTrue(body.contains("    1  W-0012   Toner almost empty\n    2  E-0008   Paper jam\n"));
        // Each total in the body is a sum: copied 5 + 7 = 12 and printed 2 + 3 = 5, listed
        // black-and-white first, then colour.
        assertTrue(body.contains("Total copied pages: 12\n      Consists of:\n        + Black/White pages: 5\n        + Full colours pages: 7\n"));
        assertTrue(body.contains("Total printed pages: 5\n      Consists of:\n        + Black/White pages: 2\n        + Full colours pages: 3\n"));

        // checkActivities(true) makes Robolectric refuse intents that no activity handles, so the
        // second send finds no mail app and shows a toast.
        shadowOf(app).checkActivities(true);
        r.findViewById(R.id.btnSendTo).performClick();
        assertEquals("No mail app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertSeverityGivesThePrefixAndTheCodeIsPadded() throws Exception {
        // Nine columns are built, with severity in column 1, code in 6 and text in 7. Levels 1, 3,
        // 4, 5, 2 give the prefixes O, E, W, w, U. Codes i * 11 are padded to four digits (0 →
        // 0000, 44 → 0044), and rows are numbered from 1.
        ArrayList<ArrayList<MibValue>> table = new ArrayList<>();
        for (int c = 0; c < 9; c++)
            table.add(new ArrayList<>());
        int[] levels = {1, 3, 4, 5, 2};
        for (int i = 0; i < levels.length; i++) {
            table.get(1).add(new IntegerValue(levels[i]));
            table.get(6).add(new IntegerValue(i * 11));
            table.get(7).add(new StringValue("d" + i));
        }
        Method m = ReportValues.class.getDeclaredMethod("_convertMibTable2Logs", ArrayList.class);
        m.setAccessible(true);
        assertEquals("[1;O-0000;d0, 2;E-0011;d1, 3;W-0022;d2, 4;w-0033;d3, 5;U-0044;d4]",
                Arrays.toString((String[]) m.invoke(ReportValues.getInstance(), table)));
        table.remove(8);
        // With one column removed the result is empty, so the helper needs all nine columns.
        assertEquals("[]", Arrays.toString((String[]) m.invoke(ReportValues.getInstance(), table)));
    }

    @Test
    public void subjectMacrosAreReplacedAndAnEmptySubjectStays() throws Exception {
        // _replaceMacros is static, hence invoke(null); {time} expands as HH:mm with a GMT offset,
        // and an empty subject comes back empty.
        Method m = ActivityDeviceStatus.class.getDeclaredMethod("_replaceMacros", String.class);
        m.setAccessible(true);
        ReportValues.getInstance().deviceName.set("P-1");
        assertTrue(((String) m.invoke(null, "{device}/{date}/{time}")).matches("P-1/\\d{4}-\\d\\d-\\d\\d/\\d\\d:\\d\\d GMT[+-]\\d{4}"));
        assertEquals("", m.invoke(null, ""));
    }

    @Test
    public void onlyLogLinesOfThreeFieldsReachTheMail() {
        ActivityReports r = start(ActivityReports.class, new Intent());
        SendTo s = new SendTo(r);
        s.createMail(new String[] {"a@x.example"}, "s");
        // Of these lines only the first has three non-empty fields; the empty-description line,
        // the empty line and the four-field line must stay out of the body, and the kept row is
        // printed under the header and followed by the ===== rule.
        s.addSysLogsTable(new String[] {"1;E-0001;Jam", "2;W-0002;", "", "3;x;y;z"});
        s.send();
        String body = shadowOf(r).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("  No  , Code  , Description\n    1  E-0001   Jam\n====="));
        assertFalse(body.contains("W-0002"));
    }
}
