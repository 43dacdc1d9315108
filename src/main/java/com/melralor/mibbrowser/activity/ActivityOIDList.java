/*
 * Lists the OID packages held by the shared Model as a two-level list, with each OIDPackage as a
 * group and each OIDInfo in its m_oids as a child row. onCreate inflates the layout before
 * _displayView, because _displayView attaches the adapter and listeners to the views that
 * _initView looks up. Tapping a child sends its OIDInfo to ActivityMIBViewer. Each child row
 * stores its OIDInfo as the view tag, and the long-press handler reads it back from there to open
 * the more-options dialog.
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

import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.struct.OIDPackage;
import com.melralor.mibbrowser.utils.Utils;
import com.melralor.mibbrowser.view.CustNavigationView;

import java.util.ArrayList;

public class ActivityOIDList extends ActivityBase
		implements ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Shared singleton model, the source of the package list the adapter shows.
	 */
	private final Model m_model = Model.getInstance();
	private ExpandableListView m_expadableList;
	private CustNavigationView m_nav;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_readParameters();
		_initView();
		_displayView();

        enableAdsView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void _initView() {
		setContentView(R.layout.activity_oid_list);

        m_expadableList = (ExpandableListView)findViewById(R.id.explandable_list);
       	m_nav = (CustNavigationView)findViewById(R.id.navigation);
	}
	
	private void _displayView() {
		ArrayList<OIDPackage> pkgs = m_model.getOIDPackages();
		// The adapter keeps the Model's list itself rather than a copy, so group and child
		// positions index straight into it.
		m_expadableList.setAdapter(new OIDListAdapter(this, pkgs));
		m_expadableList.setOnChildClickListener(this);
		m_expadableList.setOnItemLongClickListener(this);
		
		// The navigation bar shows the overview title with an empty second text, and its loading
		// indicator is turned off because the list is already filled.
		m_nav.setText(getString(R.string.overview), "");
    	m_nav.setLoadingStatus(false);
		
		_invalidateData();
	}
	
	private void _invalidateData() {
	}
	
	private void _readParameters() {
	}
	
	@Override
	public boolean onChildClick(ExpandableListView lv, View v, int groupPos, int childPos, long id) {
		OIDListAdapter adap = (OIDListAdapter)lv.getExpandableListAdapter();
		// Resolves the tapped row through the adapter, so the OIDInfo is the one getChild builds
		// for the same group and child position.
		OIDInfo oid = adap.getChild(groupPos, childPos);
		
		Intent intent = new Intent(this, ActivityMIBViewer.class);
		// The viewer reads the OID under its own key. Passing an object this way requires OIDInfo
		// to be Parcelable or Serializable.
		intent.putExtra(ActivityMIBViewer.INTENT_OID_OBJECT, oid);
		startActivity(intent);
		
		// Returning true marks the click as handled.
		return true;
	}
	
	
	/**
	 * Adapts the list of OIDPackage objects. Groups map to packages and children map to the
	 * entries of each package's m_oids, unwrapped with getData().
	 */
	private class OIDListAdapter extends BaseExpandableListAdapter {
		private final LayoutInflater m_inflater;
		ArrayList<OIDPackage> m_parent;

		public OIDListAdapter(Context context, ArrayList<OIDPackage> oid_pkgs) {
			m_parent = oid_pkgs;
			m_inflater = LayoutInflater.from(context);
		}

		@Override
		public OIDInfo getChild(int groupPosition, int childPosition) {
			// Unwraps the child entry with getData(); getChildView and onChildClick both depend on
			// this returning the OIDInfo for the row.
			return m_parent.get(groupPosition).m_oids.get(childPosition).getData();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions: a group's id is its index, and a child's id is its index
			// within its group.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return m_parent.get(groupPosition).m_oids.size();
		}

		@Override
		public OIDPackage getGroup(int groupPosition) {
			return m_parent.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return m_parent.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Inflates a row only when the list has no recycled view to reuse; either way every
			// field is set below, so nothing left over from an earlier package shows through.
			if (convertView == null) {
				convertView = m_inflater.inflate(R.layout.oid_group_item_layout, parent, false);
			}
			
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			TextView tvDesc = (TextView)convertView.findViewById(R.id.tvDesc);
			ImageView imgCategory = (ImageView)convertView.findViewById(R.id.imgCategory);
			ImageView imgPlusMark = (ImageView)convertView.findViewById(R.id.imgPlusMark);
			ImageView imgExpand = (ImageView)convertView.findViewById(R.id.imgExpand);
			
			// The arrow shows button_up while the group is expanded and button_down while it is
			// collapsed.
			int nExpandID = R.drawable.button_down;
			if (isExpanded) {
				nExpandID = R.drawable.button_up;
			}
			imgExpand.setImageResource(nExpandID);
			
			OIDPackage pkg = this.getGroup(groupPosition);
			tvName.setText(pkg.m_stName);
			imgCategory.setImageResource(R.drawable.oid_default);
			
			// The plus mark uses INVISIBLE rather than GONE, so group rows keep the same layout
			// whether or not the package has OIDs.
			Boolean isParent = !pkg.m_oids.isEmpty();
			imgPlusMark.setVisibility((isParent)? View.VISIBLE: View.INVISIBLE); 
			tvDesc.setText(pkg.m_stDesc);

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = m_inflater.inflate(R.layout.oid_child_item_layout, parent, false);
			}
			
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			TextView tvOID = (TextView)convertView.findViewById(R.id.tvOID);
			TextView tvDesc = (TextView)convertView.findViewById(R.id.tvDesc);
			ImageView imgCategory = (ImageView)convertView.findViewById(R.id.imgCategory);
			ImageView imgPlusMark = (ImageView)convertView.findViewById(R.id.imgPlusMark);
			ImageView imgExpand = (ImageView)convertView.findViewById(R.id.imgExpand);			
			ImageView imgAccess = (ImageView)convertView.findViewById(R.id.imgAccess);
			
			OIDInfo oid = this.getChild(groupPosition, childPosition);
			tvName.setText(oid.m_stName);
			imgCategory.setImageResource(R.drawable.oid_default);
			
			// Utils.isParentOID decides the row style. Parent OIDs show the plus and expand icons,
			// other OIDs show the access icon instead, and GONE frees the hidden icons' space.
			Boolean isParent = Utils.isParentOID(oid);
			imgPlusMark.setVisibility((isParent) ? View.VISIBLE: View.GONE); 
			imgExpand.setVisibility((isParent) ? View.VISIBLE: View.GONE);
			imgAccess.setVisibility((!isParent) ? View.VISIBLE: View.GONE);
			tvOID.setText(oid.getID());
			tvDesc.setText(oid.m_stDesc);
			// Starts from access_denied, so any access value other than the three checked below
			// keeps the denied icon.
			int nAccessID = R.drawable.access_denied;
			if (oid.m_access == OIDInfo.EN_ACCESS.READ_ONLY) {
				nAccessID = R.drawable.access_read_only;
			} else if (oid.m_access == OIDInfo.EN_ACCESS.WRITE_ONLY) {
				nAccessID = R.drawable.access_write_only;
			} else if (oid.m_access == OIDInfo.EN_ACCESS.READ_WRITE) {
				nAccessID = R.drawable.access_read_write;
			}
			imgAccess.setImageResource(nAccessID);
			
			// The tag is what onItemLongClick reads to find the OIDInfo for a long-pressed row.
			convertView.setTag(oid);
			return convertView;			
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	@Override
	protected void onResume() {
		_invalidateData();
		
		super.onResume();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// Group rows never get a tag from getGroupView, so for them the cast yields null and the
		// instanceof check skips the dialog.
		OIDInfo oid = (OIDInfo) view.getTag();
		if (oid instanceof OIDInfo) {
			new OIDMoreOptionsDialogBuilder(this).create(oid, "").show();
		}

		// Returning false reports the long press as not consumed.
		return false;
	}
}
