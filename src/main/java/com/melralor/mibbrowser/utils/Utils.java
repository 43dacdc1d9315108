package com.melralor.mibbrowser.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mavlibs.Debug;
import com.melralor.mavlibs.TreeNode;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.struct.OIDInfo;

import java.util.ArrayList;

/**
 * Common functions
 */
public class Utils {

    /**
     * Composite class. No objects must be created
     */
    protected Utils() {
    }

    /**
     * Check if child id2 is a child of id1
     *
     * @param id1 parent id
     * @param id2 child id
     * @return true if yes, otherwise - false
     */
    public static Boolean isChildOID(final String id1, final String id2) {
        // The trailing dot anchors the match at a component boundary, so "1.3.6.1.2" is not
        // treated as a parent of "1.3.6.1.20".
        String s = id1 + '.';

        // A child must be longer than the parent plus the dot, so an equal OID, or the parent
        // followed only by a dot, is not a child.
        if (id2.length() <= s.length()) {
            return false;
        }

        String base = id2.substring(0, s.length());
        // The prefix comparison ignores case.
        if (base.compareToIgnoreCase(s) == 0) {
            return true;
        }

        return false;
    }

    /**
     * Display popup menu
     *
     * @param nTitleStrID  title string identifier (use 0 if no title)
     * @param stringitems  popup menu string identifiers array
     * @param onClick      menu callback
     * @return Dialog object
     */
    public static Dialog displayPopup(final Context cnt, final int nTitleStrID, final int stringitems[], final DialogInterface.OnClickListener onClick) {

        // form items adapter
        ArrayList<String> items = new ArrayList<String>();
        for (int id : stringitems) {
            String s = cnt.getString(id);
            // Every item id must resolve to a non-empty string.
            Debug.Assert(s != null && (!s.isEmpty()));
            items.add(s);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(cnt, android.R.layout.select_dialog_item, items);

        // display dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
        // Zero or a negative id means the dialog has no title.
        if (nTitleStrID > 0) {
            builder.setTitle(cnt.getString(nTitleStrID));
        }

        // The listener receives the position of the clicked item, which is the same as its index
        // in stringitems.
        builder.setAdapter(adapter, onClick);
        AlertDialog dialog = builder.create();
        // The dialog is only built here, so the caller must show() it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Display popup menu
     *
     * @param stringitems  popup menu string identifiers array
     * @param onClick      menu callback
     * @return Dialog object
     */
    public static Dialog displayPopup(final Context cnt, final int stringitems[], final DialogInterface.OnClickListener onClick) {
        return displayPopup(cnt, 0, stringitems, onClick);
    }

    /**
     * Check if param is a parent OID
     *
     * @param oid OIDInfo to be checked
     * @return true if OID has children, otherwise - false
     */
    public static Boolean isParentOID(OIDInfo oid) {

        // A null OID counts as having no children.
        if (oid == null)
            return false;

        // An OID whose ID is not found in the model also counts as having no children.
        TreeNode<OIDInfo> node = Model.getInstance().getOID(oid.getID());
        if (node != null) {
            return node.hasChildren();
        }

        return false;
    }

    /**
     * Check if param is a readable OID
     *
     * @param oid OIDInfo to be checked
     * @return True if value could be read, otherwise - false
     */
    public static Boolean isReadableOID(OIDInfo oid) {
        // some types shouldn't be read
        if (oid.m_access == OIDInfo.EN_ACCESS.DENIED)
            return false;

        // Container and NULL types are unreadable even when access allows reading.
        switch(oid.m_type) {
            case NULL:
            case ARRAY:
            case STRUCT:
                return false;

            default:
        }

        return true;
    }

    /**
     * Check if param is a editable OID
     *
     * @param oid OIDInfo to be checked
     * @return True if value could be changed, otherwise - false
     */
    public static Boolean isEditableOID(OIDInfo oid) {

        // Only WRITE_ONLY and READ_WRITE allow changes; every other access level returns false.
        if (oid.m_access == OIDInfo.EN_ACCESS.WRITE_ONLY
                || oid.m_access == OIDInfo.EN_ACCESS.READ_WRITE)
            return true;
        else
            return false;
    }

    /**
     * Set background drawable keeping paddings
     */
    public static void setBackgroundTextViewKeepPadding(TextView tv, int nDrawableRes) {
        // Setting a background resource can replace the padding with the drawable's own, so the
        // padding is saved here and restored afterwards.
        int pl = tv.getPaddingLeft();
        int pt = tv.getPaddingTop();
        int pr = tv.getPaddingRight();
        int pb = tv.getPaddingBottom();
        tv.setBackgroundResource(nDrawableRes);
        tv.setPadding(pl,pt,pr,pb);
    }
}
