/*
 * Builds a popup of options for one OID node (edit, detail, export) and sends each choice to a
 * private helper that opens a further dialog. create must be called first: it stores the OID and
 * picks the item list, and the popup's click listener maps the clicked position back through
 * m_items to a string resource id. The detail dialog can hand off to the editor, closing itself
 * first. Export writes to a file chosen in an export dialog and reports progress, errors and
 * success through one shared status listener, which shows a non-cancelable progress dialog while
 * preparing and toasts for outcomes.
 */
package com.melralor.mibbrowser.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.utils.OIDExport;
import com.melralor.mibbrowser.utils.Utils;
import com.melralor.mibbrowser.value.MibValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/***************************************************************
 * This is the builder class to create the dialog that will be displayed
 * when user select the properties of a OID Node
 *
 ***************************************************************/
public class OIDMoreOptionsDialogBuilder {
    private final Context m_cnt;
    private Dialog m_dlgDetail, m_dlgEditor;
    private OIDInfo m_oid;
    private String m_exportFile;
    /**
     * The array is passed to Utils.displayPopup, and the clicked position is looked up in this
     * same array, so the order here is the order the switch in create sees.
     */
    private int[] m_items = {
            R.string.edit,
            R.string.detail,
            R.string.export,
    };
    /**
     * Created on a PREPARING status and dismissed by the next status that is not PREPARING.
     */
    private ProgressDialog m_exportPreparingDialog = null;

    private Dialog m_dlgExport;
    /**
     * Receives every export status, both from OIDExport and from the file-error path in
     * _exportDialog, which calls it directly with IO_FAILED and zero counts.
     */
    private final OIDExport.OnExportStatusListener h_exportStatusListener = new OIDExport.OnExportStatusListener() {
        @Override
        public void onExportStatusListener(OIDExport.EXPORT_STATUS sts, MibValue current, int curr, int max) {
            // Any status other than PREPARING closes a preparing dialog that is still showing, so
            // it is gone before the error or success toast appears.
            if (sts != OIDExport.EXPORT_STATUS.PREPARING && m_exportPreparingDialog != null
                    && m_exportPreparingDialog.isShowing())
                m_exportPreparingDialog.dismiss();

            switch (sts) {
                case TIMEOUT:
                case CONNECTION_FAILED:
                    Toast.makeText(m_cnt, R.string.msg_export_connection_failed, Toast.LENGTH_LONG).show();
                    Debug.error("ERROR: An Export of MIB errors..at %d in %d items", curr, max);
                    break;
                case PREPARING:
                    Debug.normal("... The Export is preparing.. please wait.. just a few seconds");
                    m_exportPreparingDialog = new ProgressDialog(m_cnt);
                    // Not cancelable, so it stays on screen until a later status dismisses it.
                    m_exportPreparingDialog.setCancelable(false);
                    m_exportPreparingDialog.setTitle(R.string.preparing);
                    m_exportPreparingDialog.setMessage(m_cnt.getString(R.string.plase_wait));
                    m_exportPreparingDialog.show();
                    break;
                case EXPRORTING:
                    Debug.normal("...exported %d in %d items", curr, max);
                    break;
                case IO_FAILED:
                    Debug.error("ERROR: An Export of MIB errors..at %d in %d items", curr, max);
                    Toast.makeText(m_cnt, R.string.msg_export_io_failed, Toast.LENGTH_LONG).show();
                    break;
                case NOT_SUPPORT:
                    Debug.error("ERROR: Cannot export, maybe OID is not existed");
                    Toast.makeText(m_cnt, R.string.msg_is_not_printer, Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    Debug.normal("Export to:" + m_exportFile);
                    Debug.normal("Exported %d items successfully", curr);
                    // The file path recorded in _exportDialog is inserted through the string
                    // resource's format argument.
                    String msg = m_cnt.getString(R.string.msg_export_successfully, m_exportFile);
                    Toast.makeText(m_cnt, msg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Debug.error("ERROR: Donot run here");
                    break;
            }
        }
    };

    // -------------------------------------------------
    // CONSTRUCTOR
    // -------------------------------------------------
    public OIDMoreOptionsDialogBuilder(Context cnt) {
        m_cnt = cnt;
    }

    // -------------------------------------------------
    // PUBLIC METHOD
    // -------------------------------------------------
    public Dialog create(OIDInfo oid, final String value) {
        // Stored in a field so the click listener, which runs later, uses the OID from the most
        // recent create call.
        m_oid = oid;
        // Drop the edit item for OIDs that cannot be edited
        if (!Utils.isEditableOID(oid)) {
            // The replacement stays on this builder; no later create call puts the edit item back.
            m_items = new int[]{
                    R.string.detail,
                    R.string.export,
            };
        }

        Dialog dlg = Utils.displayPopup(m_cnt, m_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here which is a popup position. With the two-item list, position 0 is detail,
                // not edit, so the position must be looked up in m_items.
                switch (m_items[which]) {
                    case R.string.detail:
                        _detailDialog(m_oid, value);
                        break;
                    case R.string.edit:
                        // Editability is checked again at click time; a non-editable OID gets an
                        // access-denied toast and the editor never opens.
                        if (!Utils.isEditableOID(m_oid)) {
                            String msg = m_cnt.getString(R.string.msg_access_denied);
                            Toast.makeText(m_cnt, msg, Toast.LENGTH_LONG).show();
                            return;
                        }

                        _editOID(m_oid, value);
                        break;
                    case R.string.export:
                        _exportDialog(m_oid);
                        break;

                    default:
                        Debug.Assert(false, "donot run here");
                        break;
                }
            }
        });

        return dlg;
    }

    // -------------------------------------------------
    // PRIVATE METHOD
    // -------------------------------------------------
    private void _detailDialog(final OIDInfo oid, final String value) {
        // The Edit button in the detail dialog repeats the editability check before switching to
        // the editor.
        View.OnClickListener btnEditClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isEditableOID(oid)) {
                    String msg = m_cnt.getString(R.string.msg_access_denied);
                    Toast.makeText(m_cnt, msg, Toast.LENGTH_LONG).show();
                    return;
                }

                // The detail dialog is dismissed and released before the editor opens, so only one
                // of them is on screen.
                m_dlgDetail.dismiss();
                m_dlgDetail = null;
                _editOID(oid, value);
            }
        };
        // If the builder returns null, nothing is shown.
        m_dlgDetail = OIDDetailDialogBuilder.create(m_cnt, oid.getID(), value, btnEditClickListener);
        if (m_dlgDetail != null)
            m_dlgDetail.show();
    }

    /**
     * Opens the editor. Its completion callback closes the editor and writes through
     * OIDEditorDialogBuilder.edit only when a value comes back.
     */
    public void _editOID(final OIDInfo oid, final String value) {
        m_dlgEditor = OIDEditorDialogBuilder.create(m_cnt, oid, value, new OIDEditorDialogBuilder.OnOIDEditCompleteListenser() {
            @Override
            public void onComplete(int status, MibValue value) {
                m_dlgEditor.dismiss();
                m_dlgEditor = null;

                // status is not consulted; only a non-null value decides whether the edit is
                // applied.
                if (value != null)
                    OIDEditorDialogBuilder.edit(m_cnt, oid, value);
            }
        });
        if (m_dlgEditor != null)
            m_dlgEditor.show();
    }


    //------------------------
    // EXPORT THE OID TO A FILE
    private void _exportDialog(final OIDInfo oid) {
        // The callback runs once the user has picked a file and an export type in the export
        // dialog.
        m_dlgExport = ExportDialogBuilder.createExportAsDialog(m_cnt, oid, new ExportDialogBuilder.OnExportClickListener() {
            @Override
            public void onExportClickListener(OIDInfo oid, File file, OIDExport.EXPORT_TYPES type) {
                OIDExport export = new OIDExport();
                try {
                    // The export dialog is closed before the file is created and written.
                    if (m_dlgExport != null)
                        m_dlgExport.dismiss();

                    // Recorded before exporting so the SUCCESS branch of the listener can name the
                    // file.
                    m_exportFile = file.getPath();
                    file.canWrite();
                    // createNewFile returns false for an existing file; the FileOutputStream below
                    // then truncates it and overwrites its contents.
                    file.createNewFile();

                    // The result is reported through h_exportStatusListener rather than by return
                    // value.
                    export.export(m_cnt, oid, type, new FileOutputStream(file), h_exportStatusListener);
                } catch (FileNotFoundException e) {
                    // File errors are logged and reported like a failed write.
                    Debug.error(e.getMessage());
                    // Zero counts are passed because no item was processed. The IO_FAILED branch
                    // logs them and shows the write-failure toast.
                    h_exportStatusListener.onExportStatusListener(OIDExport.EXPORT_STATUS.IO_FAILED, null, 0, 0);
                } catch (IOException e) {
                    Debug.error(e.getMessage());
                    h_exportStatusListener.onExportStatusListener(OIDExport.EXPORT_STATUS.IO_FAILED, null, 0, 0);
                }
            }
        });
        m_dlgExport.show();
    }
}
