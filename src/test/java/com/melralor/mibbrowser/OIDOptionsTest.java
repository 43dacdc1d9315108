/*
 * Drives the OID options popup of the MIB viewer through Robolectric: a long press on a row opens
 * an alert list, and the chosen label leads to the detail dialog, the value editor or the export
 * dialog. Edits pass through a confirmation dialog, and a toast reports the agent's answer, so the
 * tests poll with idleUntil until the expected toast appears. The edit tests then read the value
 * back from the agent to prove it was stored, and the export tests open the file named in the
 * toast.
 */
package com.melralor.mibbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melralor.mibbrowser.activity.ActivityMIBViewer;
import com.melralor.mibbrowser.activity.ActivitySearch;
import com.melralor.mibbrowser.activity.OIDEditorDialogBuilder;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.value.StringValue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OIDOptionsTest extends AppTestBase {

    /**
     * Calls loadedValueOf on sysContact before returning, so callers start after the viewer has
     * fetched values; the returned text itself is discarded.
     */
    private ExpandableListView systemViewer() throws Exception {
        loadModel();
        ExpandableListView list = viewer("1.3.6.1.2.1.1");
        loadedValueOf(list, "sysContact");
        return list;
    }

    /** Long press on the row, then the options popup's item with that label. */
    private static ArrayList<String> options(android.widget.AbsListView list, String name) {
        // The listener is called directly with the row's adapter position; the popup is then the
        // latest alert dialog, and its labels are returned in order so that choose can turn a
        // label into an index.
        View row = row(list, name);
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++)
            out.add(items.getItem(i).toString());
        return out;
    }

    private static void choose(ArrayList<String> options, String label) {
        // Acts on the most recent alert dialog, so it must come right after the options call that
        // opened the popup.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(options.indexOf(label));
    }

    private static String text(Dialog d, int id) {
        // Reads a TextView in a dialog by id; an id missing from that dialog throws
        // NullPointerException.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void longPressOffersEditOnlyForWritableOids() throws Exception {
        ExpandableListView list = systemViewer();
        // sysContact is writable, so Edit comes first; sysDescr is not, and gets only Detail and
        // Export.
        assertEquals("[Edit, Detail, Export]", options(list, "sysContact").toString());
        assertEquals("[Detail, Export]", options(list, "sysDescr").toString());
    }

    @Test
    public void detailShowsTheOidAndItsEditorButtonIsRefusedForReadOnly() throws Exception {
        ExpandableListView list = systemViewer();
        // The value shown in the row is captured first so the detail dialog can be checked against
        // it.
        String value = valueOf(list, "sysLocation");
        choose(options(list, "sysLocation"), "Detail");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("sysLocation", text(d, R.id.tvName));
        assertEquals("iso(1).org(3).dod(6).internet(1).mgmt(2).mib-2(1).system(1).sysLocation(6)", text(d, R.id.tvOIDFull));
        assertEquals("String", text(d, R.id.tvType));
        assertEquals("Read and write", text(d, R.id.tvAccess));
        assertEquals("Mandatory", text(d, R.id.tvSupportLevel));
        assertEquals(value, text(d, R.id.tvValue));
        // For a writable OID the editor button opens the string editor group; for sysDescr it
        // shows the access-denied toast instead.
        d.findViewById(R.id.btnEditor).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.groupEditString).isShown());

        choose(options(list, "sysDescr"), "Detail");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEditor).performClick();
        assertEquals(app.getString(R.string.msg_access_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editSetsTheValueOnThePrinterAndItIsReadBack() throws Exception {
        ExpandableListView list = systemViewer();
        // nanoTime makes the value unique for each run, so the read-back cannot pass on a value
        // left by an earlier run.
        String contact = "ops-" + System.nanoTime();
        choose(options(list, "sysContact"), "Edit");
        Dialog editor = ShadowDialog.getLatestDialog();
        // A string OID hides the integer input.
        assertEquals(View.GONE, editor.findViewById(R.id.groupEditInteger).getVisibility());
        ((EditText) editor.findViewById(R.id.tvEditString)).setText(contact);
        editor.findViewById(R.id.btnSave).performClick();
        // Save only asks for confirmation, and the confirmation message must quote the new value;
        // nothing is sent until the positive button is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains(contact));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The write completes asynchronously and reports back with a Written toast, so the test
        // polls for it.
        idleUntil(() -> "Written".equals(ShadowToast.getTextOfLatestToast()));

        // Tapping the row reads the value again, and that read must return what was just written.
        tap(list, row(list, "sysContact"));
        assertEquals(contact, loadedValueOf(list, "sysContact"));
    }

    @Test
    public void integerEditIsSentAsAnIntegerAndReadBack() throws Exception {
        loadModel();
        ExpandableListView rows = viewer("1.3.6.1.2.1.43.5.1");
        // Rows of this table appear as entries with an instance index, so the test opens entry (1)
        // and follows the activity it starts to reach prtGeneralReset.
        idleUntil(() -> row(rows, "prtGeneralEntry (1)") != null);
        tap(rows, row(rows, "prtGeneralEntry (1)"));
        ExpandableListView list = start(ActivityMIBViewer.class, shadowOf((Activity) rows.getContext()).getNextStartedActivity())
                .findViewById(R.id.explandable_list);
        loadedValueOf(list, "prtGeneralReset");
        choose(options(list, "prtGeneralReset"), "Edit");
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.tvEditInteger)).setText("");
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.msg_not_a_number), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isShowing());
        ((EditText) editor.findViewById(R.id.tvEditInteger)).setText("4");
        editor.findViewById(R.id.btnSave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Written", ShadowToast.getTextOfLatestToast());

        tap(list, row(list, "prtGeneralReset"));
        // The read-back value carries its enum label, 4 (powerCycleReset), which shows the set
        // went out as an integer.
        assertEquals("4 (powerCycleReset)", loadedValueOf(list, "prtGeneralReset"));
    }

    @Test
    public void refusedSetShowsTheAgentsError() throws Exception {
        ExpandableListView list = systemViewer();
        // Changing the community makes the agent refuse the set; the toast then starts with the
        // OID name and ends with the agent's error text.
        setPref(R.string.key_pref_community, "plain");
        // edit is called directly with the OIDInfo kept as the row's tag, skipping both the
        // options popup and the editor dialog.
        OIDEditorDialogBuilder.edit(list.getContext(), (OIDInfo) row(list, "sysContact").getTag(),
                new StringValue("x"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Cannot write sysContact"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("No access"));
    }

    /**
     * Runs one export of the system subtree: format is the spinner position, a null path keeps the
     * dialog's default, and the file is taken from the text after 'Exported to ' in the toast.
     */
    private File export(ExpandableListView list, int format, String path) throws Exception {
        choose(options(list, "system"), "Export");
        Dialog d = ShadowDialog.getLatestDialog();
        EditText et = d.findViewById(R.id.etExportPath);
        if (path != null)
            et.setText(path);
        ((Spinner) d.findViewById(R.id.spinnerExportFormat)).setSelection(format);
        // The previous toast text is recorded so the wait ends only when a new toast appears;
        // String.valueOf lets equals work even when no toast has been shown yet.
        String before = String.valueOf(ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btnExport).performClick();
        idleUntil(() -> !before.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        String msg = ShadowToast.getTextOfLatestToast();
        assertTrue(msg, msg.startsWith("Exported to "));
        return new File(msg.substring("Exported to ".length()));
    }

    @Test
    public void exportWritesTheSubtreeInEachFormatWithoutOverwriting() throws Exception {
        ExpandableListView list = systemViewer();
        // Format 0 is CSV, with the header OID,Name,Value and one line per value.
        File csv = export(list, 0, null);
        assertTrue(csv.getPath().endsWith("acme-tech/mibbrowser/export-mib-1.3.6.1.2.1.1.csv"));
        String c = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(c.contains("\nOID,Name,Value\n"));
        assertTrue(c.contains("\n1.3.6.1.2.1.1.5.0,sysName,stand-in-printer\n"));

        // Format 1 is XML, with one oid element per value inside a mib-export root.
        String x = new String(Files.readAllBytes(export(list, 1, null).toPath()), StandardCharsets.UTF_8);
        assertTrue(x.matches("(?s).*<oid name=\"sysName\"\\s+id=\"1.3.6.1.2.1.1.5.0\"\\s+value=\"stand-in-printer\">.*"));
        assertTrue(x.trim().endsWith("</mib-export>"));

        // Format 2 writes INI-style sections, but the file name ends in .txt.
        File ini = export(list, 2, null);
        assertTrue(ini.getName().endsWith(".txt"));
        String i = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
        assertTrue(i.contains("[OID]\nid=1.3.6.1.2.1.1.5.0\nname=sysName\nvalue=stand-in-printer\n"));

        // Exporting to the same name again does not overwrite: the new file gets (0) before the
        // extension, and the first file stays.
        File again = export(list, 0, null);
        assertEquals(csv.getPath().replace(".csv", "(0).csv"), again.getPath());
        assertTrue(csv.exists());

        // After the switch to SNMPv3, the CSV records version3 as the SNMP version.
        useSnmpV3("mibuser-auth");
        String v3 = new String(Files.readAllBytes(export(list, 0, null).toPath()), StandardCharsets.UTF_8);
        assertTrue(v3, v3.contains("\nSNMP Version,version3\n"));
    }

    @Test
    public void exportToAMissingFolderIsRefused() throws Exception {
        ExpandableListView list = systemViewer();
        choose(options(list, "sysName"), "Export");
        Dialog d = ShadowDialog.getLatestDialog();
        // The parent folder does not exist, so the export must be refused with a toast naming the
        // path plus .csv, and no file may be left behind.
        String path = app.getCacheDir() + "/no-such-folder/out";
        ((EditText) d.findViewById(R.id.etExportPath)).setText(path);
        ((Spinner) d.findViewById(R.id.spinnerExportFormat)).setSelection(0);
        d.findViewById(R.id.btnExport).performClick();
        assertEquals("Wrong file name or folder: " + path + ".csv", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path + ".csv").exists());
    }

    @Test
    public void searchLongPressOpensTheDetail() throws Exception {
        loadModel();
        ActivitySearch s = start(ActivitySearch.class, new Intent());
        ((EditText) s.findViewById(R.id.etSearch)).setText("sysloc");
        ListView list = s.findViewById(R.id.listView);
        // Typing into the search field runs the search, and the test polls until the sysLocation
        // row shows up.
        idleUntil(() -> row(list, "sysLocation") != null);
        View row = row(list, "sysLocation");
        // A long press on a search result opens the same detail dialog, here showing the bare OID
        // without an instance suffix.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        assertEquals("1.3.6.1.2.1.1.6", text(ShadowDialog.getLatestDialog(), R.id.tvOID));
    }
}
