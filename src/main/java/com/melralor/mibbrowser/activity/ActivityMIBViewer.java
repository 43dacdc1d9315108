/*
 * Browses one node of the MIB tree. The node arrives as a serialized OIDInfo in the starting
 * Intent and is shown as the single header of an expandable list, with its sub-objects listed
 * beneath it. For an ARRAY node the rows come from a chained GetBulk walk of the table; for other
 * nodes they are copied from the model tree. Readable leaf rows fetch their values asynchronously
 * through the shared SNMP stack. The response listener writes each value into the TextView passed
 * as userdata and caches it by OID ID, so later rebinds show the cached text instead of querying
 * again.
 */
package com.melralor.mibbrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mavlibs.Debug;
import com.melralor.mavlibs.TreeNode;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.mibapi.SNMPStack;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.utils.OIDCustomDecode;
import com.melralor.mibbrowser.utils.Utils;
import com.melralor.mibbrowser.value.IntegerValue;
import com.melralor.mibbrowser.value.MibValue;
import com.melralor.mibbrowser.value.NullValue;
import com.melralor.mibbrowser.value.ReferenceValue;
import com.melralor.mibbrowser.value.StringValue;
import com.melralor.mibbrowser.value.TimeTickValue;
import com.melralor.mibbrowser.view.CustNavigationView;

import java.util.ArrayList;
import java.util.HashMap;

/***************************************************************
 * <p/>
 * Class:   ActivityMIBViewer
 * Description: This class use to view or access the MIB info
 * ***************************************************************/

public class ActivityMIBViewer extends ActivityBase implements ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Intent extra key; the value must be a Serializable OIDInfo, read back in _readParameters and
     * reused by onChildClick to open deeper levels.
     */
    public static final String INTENT_OID_OBJECT = "oid-object-paramater";
    private OIDInfo m_oid;
    private final Model m_model = Model.getInstance();
    private final SNMPStack m_snmp = SNMPStack.getInstance();
    private ExpandableListView m_expadableList;
    /**
     * Last successfully decoded display string per OID ID, without the instance suffix, because
     * the TextView tag holds only getID(). getChildView reads it to avoid a new GET; a long click
     * or a header click drops entries.
     */
    private final HashMap<String, String> m_cache = new HashMap<String, String>();
    private CustNavigationView m_nav;
    /**
     * True only while a table walk started by _getTable is running; while set, the adapter shows
     * the loading row and the header click does not cancel requests.
     */
    private Boolean m_isLoading = false;
    /**
     * Rows displayed under the header. When empty, the adapter still reports one child so a
     * placeholder row can be drawn.
     */
    private final ArrayList<OIDInfo> m_children = new ArrayList<OIDInfo>();
    /**
     * Shared handler for single-value GETs. resp.userdata must be the value TextView, and its tag
     * the OID ID, both set just before m_snmp.get is called.
     */
    private final SNMPStack.SNMPResponseListener h_mibLoadResponseListener = new SNMPStack.SNMPResponseListener() {
        @Override
        public Boolean onResponse(SNMPStack.SNMPResponse resp) {
            Debug.Assert(resp != null);
            Boolean b;
            if (resp == null) {
                b = false;
            } else {
                TextView tv = (TextView) resp.userdata;
                int nResString = R.string.connect_loading;
                int nResBgr;
                // The status picks both the background and the text; only SUCCESS keeps the
                // loading string, and that string is then replaced by the decoded value below.
                switch (resp.status) {
                    case ERR_NO_SUCH_NAME:
                        nResBgr = R.drawable.connection_failed_bgr;
                        nResString = R.string.connect_error_no_such_name;
                        break;
                    case TIMEOUT:
                        nResBgr = R.drawable.connection_timeout_bgr;
                        nResString = R.string.connect_timeout;
                        break;
                    case SUCCESS:
                        nResBgr = R.drawable.connection_success_bgr;
                        break;
                    case FAILED:
                        nResBgr = R.drawable.connection_failed_bgr;
                        nResString = R.string.connect_failed;
                        break;
                    default:
                        Debug.warn("WARN: fail in get value [%s] with msg [%s]", resp.status, resp.msgError);
                        nResBgr = R.drawable.connection_failed_bgr;
                        nResString = R.string.connect_failed;
                        break;
                }
                // The tag is the plain OID ID, so enum lookup, custom decoding and the cache key
                // all ignore the instance suffix used in the request.
                String oidOrigin = (String) tv.getTag();
                String value = getString(nResString);
                if (resp.status == SNMPStack.RESULT_STATUS.SUCCESS) {
                    MibValue r = null;
                    // Only the first returned value is used; an empty or missing list leaves r
                    // null, which falls through to the "Unknown format" branch.
                    if (resp.values != null && !resp.values.isEmpty()) {
                        r = resp.values.get(0);
                    }

                    if (r != null) {
                        Debug.dbg("##### response(%s)=%s", r.getOID(), r.toString());
                    }

                    if (r instanceof StringValue) {
                        value = ((StringValue) r).getValue();
                    } else if (r instanceof IntegerValue) {
                        int nVal = ((IntegerValue) r).getValue();
                        value = Integer.toString(nVal);

                        // An enum label replaces the number when the model has one, e.g. an
                        // integer 1 whose enum maps 1 to "up" displays "up".
                        String explain = m_model.getEnumDescription(oidOrigin, nVal);
                        if (explain != null) {
                            value = explain;
                        }
                    } else if (r instanceof ReferenceValue) {
                        value = ((ReferenceValue) r).getValue();
                    } else if (r instanceof TimeTickValue) {
                        value = r.toString();
                    } else if (r instanceof NullValue) {
                        value = r.toString();
                    } else {
                        value = "Unknown format";
                    }

                    // The decoder runs on every successful result, after the type-specific
                    // formatting above.
                    value = OIDCustomDecode.convertToString(oidOrigin, value);
                }

                if (tv != null) {
                    if (resp.status == SNMPStack.RESULT_STATUS.SUCCESS) {
                        // Only successful values are cached, so failed or timed-out rows are
                        // queried again on the next rebind.
                        m_cache.put(oidOrigin, value);
                    }

                    tv.setText(value);
                    Utils.setBackgroundTextViewKeepPadding(tv, nResBgr);
                }
                // A null result is returned for every handled response, and false only when resp
                // itself is null.
                b = null;
            }
            return b;
        }
    };

    /**
     * Cleared by any failed step of a table walk so the final step does not build rows from a
     * partial result; reset to true by _getTable.
     */
    private Boolean m_bSuccess;

    public ActivityMIBViewer() {
        this.m_bSuccess = true;
    }

    /**
     * A missing OID finishes the activity at once, before any view is set up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.m_oid = this._readParameters();
        if (this.m_oid == null) {
            Debug.error("ERROR: Unknown OID");
            this.finish();
        } else {
            this._initView();
            this._displayView();
            this.enableAdsView();
        }

    }

    /**
     * Returns null both when no extras exist and when the extra is absent; a toast is shown only
     * in the second case.
     */
    private OIDInfo _readParameters() {
        Bundle extras = this.getIntent().getExtras();
        OIDInfo oid;
        if (extras != null) {
            oid = (OIDInfo) extras.getSerializable(INTENT_OID_OBJECT);
            if (oid == null) {
                Toast.makeText(this, this.getString(R.string.unknown_oid), Toast.LENGTH_LONG).show();
            }
        } else {
            oid = null;
        }

        return oid;
    }

    /**
     * Pending requests are cancelled before teardown so no callback writes into this activity's
     * views after it is destroyed.
     */
    protected void onDestroy() {
        this.m_snmp.cancelAll();
        super.onDestroy();
    }

    private void _initView() {
        this.setContentView(R.layout.activity_oid_list);
        this.m_expadableList = (ExpandableListView) this.findViewById(R.id.explandable_list);
        this.m_nav = (CustNavigationView) this.findViewById(R.id.navigation);
    }

    /**
     * The adapter must be attached before expandGroup(0), and expanding the group binds the
     * children, which starts GETs for uncached readable leaves.
     */
    private void _displayView() {
        OIDListAdapter adap = new OIDListAdapter(this);
        this.m_expadableList.setAdapter(adap);
        this.m_expadableList.setOnChildClickListener(this);
        this.m_expadableList.setOnItemLongClickListener(this);
        this.m_expadableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Collapsing or expanding the header drops pending requests and cached values;
                // a table walk still under way is left to finish. Returning false keeps the
                // default expand/collapse, and rebinding the children then fetches fresh values.
                if (!m_isLoading)
                    m_snmp.cancelAll();
                m_cache.clear();
                return false;
            }
        });
        this.m_expadableList.expandGroup(0);
        this.m_nav.setText(this.m_oid.m_stName, this.m_model.getOIDFullName(this.m_oid.getID()));
        this.m_nav.setLoadingStatus(false);
        // For an ARRAY node this only starts the asynchronous walk; the rows appear later through
        // _postInvalidateData.
        this._getChildrenData(this.m_oid);
        this._invalidateData();
    }

    private void _invalidateData() {
    }

    /**
     * Parent rows open a new instance of this activity one level deeper; readable leaves are
     * queried again, bypassing the cache, and the success callback then overwrites the cached
     * text.
     */
    public boolean onChildClick(ExpandableListView parent, View v, int groupPos, int childPos, long id) {
        OIDListAdapter adap = (OIDListAdapter) parent.getExpandableListAdapter();
        OIDInfo oid = adap.getChild(groupPos, childPos);
        boolean result;
        if (oid == null) {
            result = false;
        } else {
            if (Utils.isParentOID(oid)) {
                Intent intent = new Intent(this, ActivityMIBViewer.class);
                intent.putExtra(INTENT_OID_OBJECT, oid);
                this.startActivity(intent);
            } else {
                TextView tvValue = (TextView) v.findViewById(R.id.tvOID);
                if (Utils.isReadableOID(oid)) {
                    tvValue.setText(R.string.connect_loading);
                    tvValue.setTag(oid.getID());
                    this.m_snmp.get(oid.getID() + oid.m_stSuffix, this.h_mibLoadResponseListener, tvValue);
                }
            }

            // The click counts as handled for every real row, even a leaf that is not readable;
            // only the placeholder row returns false.
            result = true;
        }

        return result;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        // The loading placeholder and the blank View carry no OIDInfo tag, so the instanceof check
        // skips them.
        OIDInfo oid = (OIDInfo) view.getTag();
        if (oid instanceof OIDInfo) {
            TextView tv = (TextView) view.findViewById(R.id.tvOID);
            String value = tv.getText().toString();
            OIDMoreOptionsDialogBuilder dlg = new OIDMoreOptionsDialogBuilder(this);
            dlg.create(oid, value).show();
            // Dropping the cached value makes the next rebind of this row issue a fresh GET.
            this.m_cache.remove(oid.getID());
        }

        // Returning false leaves the long click unconsumed.
        return false;
    }

    protected void onResume() {
        this._invalidateData();
        super.onResume();
    }

    /**
     * Non-table nodes take their rows from the model synchronously; STRUCT children inherit the
     * parent's suffix so they address the same table instance, e.g. a row entry with suffix ".5"
     * yields columns queried as columnID + ".5".
     */
    private void _getChildrenData(OIDInfo oid) {
        String id = oid.getID();
        TreeNode<OIDInfo> node;
        if (oid.m_type != OIDInfo.EN_TYPE.ARRAY) {
            node = this.m_model.getOID(id);
            for (TreeNode<OIDInfo> n : node.children()) {
                OIDInfo child = new OIDInfo(n.getData());
                if (oid.m_type == OIDInfo.EN_TYPE.STRUCT) {
                    child.m_stSuffix = oid.m_stSuffix;
                }

                this.m_children.add(child);
            }

            this._postInvalidateData();
        } else {
            this._getTable(id);
        }

    }

    private void _getTable(final String oid) {
        this.m_isLoading = true;
        final ArrayList<SNMPStack.SNMPResponse> resplist = new ArrayList<SNMPStack.SNMPResponse>();
        // Each successful response is kept, and the walk keeps calling getBulk from the last
        // returned OID while that OID still lies under the table, reusing this listener and its
        // userdata.
        SNMPStack.SNMPResponseListener listener = new SNMPStack.SNMPResponseListener() {
            public Boolean onResponse(SNMPStack.SNMPResponse resp) {
                Boolean b;
                if (resp == null) {
                    b = false;
                } else if (resp.status != SNMPStack.RESULT_STATUS.SUCCESS) {
                    Debug.warn("WARN: Cannot read OID: %s ", resp.oid_response);
                    // Any failed step ends the walk, turns off the loading row and redraws with
                    // whatever rows are already present.
                    m_bSuccess = false;
                    m_isLoading = false;
                    _postInvalidateData();
                    Toast.makeText(ActivityMIBViewer.this, R.string.connect_failed, Toast.LENGTH_LONG).show();
                    b = false;
                } else {
                    // The final response, whose OID has left the table, is also stored;
                    // convertToTable filters out its foreign values by field prefix.
                    resplist.add(resp);
                    if (Utils.isChildOID(oid, resp.oid_response)) {
                        Debug.normal("...continue to get next buffer from oid (%s)", resp.oid_response);
                        m_snmp.getBulk(resp.oid_response, this, resp.userdata);
                    } else {
                        m_isLoading = false;
                        if (m_bSuccess) {
                            ArrayList<ArrayList<MibValue>> table = convertToTable(oid, resplist);
                            if (table == null) {
                                Toast.makeText(ActivityMIBViewer.this, R.string.msg_error_read_table, Toast.LENGTH_LONG).show();
                                return false;
                            }

                            // Rows are rebuilt from scratch, so a repeated walk does not append
                            // duplicates.
                            m_children.clear();
                            ArrayList<MibValue> row = null;
                            // Each column holds one value per table instance, so the first
                            // non-empty column gives the instance list, and its size is the row
                            // count.
                            for (ArrayList<MibValue> r : table) {
                                if (r != null && !r.isEmpty() && r.get(0) instanceof MibValue) {
                                    row = r;
                                    break;
                                }
                            }

                            if (row == null) {
                                Debug.Assert(false);
                                _postInvalidateData();
                                return false;
                            }

                            // Every row is a copy of the table's first child, the entry node, with
                            // its own instance suffix.
                            OIDInfo entry = m_model.getOID(m_oid.getID()).children().get(0).getData();
                            for (MibValue f : row) {
                                // Cuts the entry ID plus its dot, then the leading column number,
                                // keeping the instance index with its leading dot: entry
                                // "1.3.6.1.2.1.2.2.1" and value "1.3.6.1.2.1.2.2.1.1.5" give
                                // "1.5", then ".5".
                                String suffix = f.getOID().substring(entry.getID().length() + 1).replaceFirst("^[0-9]+", "");
                                OIDInfo newOid = new OIDInfo(entry);
                                newOid.m_stSuffix = suffix;
                                m_children.add(newOid);
                            }

                            _postInvalidateData();
                        }
                    }

                    b = null;
                }

                return b;
            }
        };
        // The success flag is reset before the first request, so a failure in an earlier walk does
        // not block this one.
        this.m_bSuccess = true;
        this.m_snmp.getBulk(oid, listener, null);
    }

    /**
     * Groups the walked values by column rather than by row: element i lists every value under the
     * entry's i-th field across all responses, e.g. fields 1 and 2 with instances 5 and 7 give
     * [[1.5, 1.7], [2.5, 2.7]]. Returns null only when the table OID is not in the model.
     */
    public static ArrayList<ArrayList<MibValue>> convertToTable(String oid, ArrayList<SNMPStack.SNMPResponse> list) {
        TreeNode<OIDInfo> parent = Model.getInstance().getOID(oid);
        ArrayList<ArrayList<MibValue>> ret;
        if (parent == null) {
            Debug.error("ERROR: Not found the OID (%s) in the root-tree", oid);
            ret = null;
        } else {
            TreeNode<OIDInfo> recordEntry = parent.children().get(0);
            ret = new ArrayList<ArrayList<MibValue>>();

            // A field with no matching values still adds an empty list, so indexes stay aligned
            // with the entry's children.
            for (int i = 0; i < recordEntry.children().size(); ++i) {
                ArrayList<MibValue> row = new ArrayList<MibValue>();
                OIDInfo field = recordEntry.children().get(i).getData();
                for (SNMPStack.SNMPResponse r : list) {
                    for (MibValue val : r.values) {
                        if (Utils.isChildOID(field.getID(), val.getOID())) {
                            row.add(val);
                        }
                    }
                }

                ret.add(row);
            }
        }

        return ret;
    }

    /**
     * runOnUiThread lets SNMP callbacks on any thread refresh the list; the adapter reads
     * m_children and m_isLoading when it rebinds.
     */
    private void _postInvalidateData() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                OIDListAdapter adap = (OIDListAdapter) m_expadableList.getExpandableListAdapter();
                adap.notifyDataSetChanged();
            }
        });
    }

    /**
     * Presents one group, the current OID, whose children are m_children, with a single
     * placeholder child when that list is empty.
     */
    private class OIDListAdapter extends BaseExpandableListAdapter {
        private final LayoutInflater m_inflater;

        public OIDListAdapter(Context context) {
            this.m_inflater = LayoutInflater.from(context);
        }

        /**
         * Returns null for the placeholder position; callers treat null as no real row.
         */
        public OIDInfo getChild(int groupPosition, int childPosition) {
            return !m_children.isEmpty() ? m_children.get(childPosition) : null;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return !m_children.isEmpty() ? m_children.size() : 1;
        }

        public OIDInfo getGroup(int groupPosition) {
            return m_oid;
        }

        public int getGroupCount() {
            return 1;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The header view is recycled; the OIDInfo tag lets onItemLongClick open the options
         * dialog for the header too.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.m_inflater.inflate(R.layout.oid_group_item_layout, parent, false);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvOID = (TextView) convertView.findViewById(R.id.tvOID);
            TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            ImageView imgCategory = (ImageView) convertView.findViewById(R.id.imgCategory);
            ImageView imgPlusMark = (ImageView) convertView.findViewById(R.id.imgPlusMark);
            ImageView imgExpand = (ImageView) convertView.findViewById(R.id.imgExpand);
            int nExpandID = R.drawable.button_down;
            OIDInfo oid = this.getGroup(groupPosition);
            if (isExpanded) {
                nExpandID = R.drawable.button_up;
            }

            imgExpand.setImageResource(nExpandID);
            tvName.setText(oid.m_stName);
            imgCategory.setImageResource(Model.oidType2ImageRes(oid.m_type));
            tvOID.setText(oid.getID());
            Boolean isParent = Utils.isParentOID(oid);
            imgPlusMark.setVisibility(isParent ? View.VISIBLE : View.GONE);
            tvDesc.setText(oid.m_stDesc);
            convertView.setTag(oid);
            return convertView;
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * The loading layout is used for every position while a walk runs; otherwise a real row is
         * inflated anew on each bind, so each pending GET updates the TextView it was given.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            OIDInfo oid = this.getChild(groupPosition, childPosition);
            View view;
            if (m_isLoading) {
                view = convertView == null ? this.m_inflater.inflate(R.layout.oid_loading_item, parent, false) : convertView;
            } else if (oid == null) {
                view = new View(ActivityMIBViewer.this);
            } else {
                TextView name;
                convertView = this.m_inflater.inflate(R.layout.oid_child_item_layout, parent, false);
                name = (TextView) convertView.findViewById(R.id.tvName);
                TextView tvValue = (TextView) convertView.findViewById(R.id.tvOID);
                TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
                ImageView imgCategory = (ImageView) convertView.findViewById(R.id.imgCategory);
                ImageView imgPlusMark = (ImageView) convertView.findViewById(R.id.imgPlusMark);
                ImageView imgExpand = (ImageView) convertView.findViewById(R.id.imgExpand);
                ImageView imgAccess = (ImageView) convertView.findViewById(R.id.imgAccess);
                String stName;
                String suffix;
                // STRUCT rows show their instance suffix without the leading dot, e.g. ".5"
                // becomes "5"; other rows show the last arc of their own OID.
                if (oid.m_type == OIDInfo.EN_TYPE.STRUCT) {
                    suffix = oid.m_stSuffix.replaceFirst("^\\.", "");
                    stName = ActivityMIBViewer.this.getString(R.string.name_n_id, oid.m_stName, suffix);
                    name.setText(stName);
                } else {
                    suffix = String.valueOf(oid.m_oid.last());
                    stName = ActivityMIBViewer.this.getString(R.string.name_n_id, oid.m_stName, suffix);
                    name.setText(stName);
                }

                imgCategory.setImageResource(Model.oidType2ImageRes(oid.m_type));
                Boolean isParent = Utils.isParentOID(oid);
                imgPlusMark.setVisibility(isParent ? View.VISIBLE : View.GONE);
                imgExpand.setVisibility(isParent ? View.VISIBLE : View.GONE);
                imgAccess.setVisibility(!isParent ? View.VISIBLE : View.GONE);
                Utils.setBackgroundTextViewKeepPadding(tvValue, R.drawable.connection_default_bgr);
                // Parent rows show their OID instead of a value; non-readable leaves keep the
                // layout's text with the default background.
                if (isParent) {
                    tvValue.setText(oid.getID());
                } else {
                    suffix = oid.getID();
                    if (Utils.isReadableOID(oid)) {
                        // The cache key is the plain OID ID, the same string placed in the tag and
                        // read back by the response listener.
                        if (ActivityMIBViewer.this.m_cache.containsKey(suffix)) {
                            Utils.setBackgroundTextViewKeepPadding(tvValue, R.drawable.connection_success_bgr);
                            tvValue.setText(ActivityMIBViewer.this.m_cache.get(suffix));
                        } else {
                            tvValue.setText(R.string.connect_loading);
                            tvValue.setTag(suffix);
                            // Issued on every bind of an uncached readable leaf, so a row scrolled
                            // back into view before its reply arrives sends another GET.
                            ActivityMIBViewer.this.m_snmp.get(oid.getID() + oid.m_stSuffix, ActivityMIBViewer.this.h_mibLoadResponseListener, tvValue);
                        }
                    }
                }

                tvDesc.setText(oid.m_stDesc);
                // Any access mode other than the three named ones shows the access-denied icon.
                int nAccessID = R.drawable.access_denied;
                if (oid.m_access == OIDInfo.EN_ACCESS.READ_ONLY) {
                    nAccessID = R.drawable.access_read_only;
                } else if (oid.m_access == OIDInfo.EN_ACCESS.WRITE_ONLY) {
                    nAccessID = R.drawable.access_write_only;
                } else if (oid.m_access == OIDInfo.EN_ACCESS.READ_WRITE) {
                    nAccessID = R.drawable.access_read_write;
                }

                imgAccess.setImageResource(nAccessID);
                convertView.setTag(oid);
                view = convertView;
            }

            return view;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
