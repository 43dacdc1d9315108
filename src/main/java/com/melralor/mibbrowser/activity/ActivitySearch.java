/*
 * Lets the user type a keyword, searches the shared model on every text change and lists the
 * matching OIDs in a ListView. Tapping a parent opens ActivityMIBViewer. Tapping a readable leaf
 * sends an SNMP GET that carries the row's value TextView as user data, and
 * h_mibLoadResponseListener writes the result back into that view. The listener also records
 * successful readings in m_cache, which getView reads whenever rows are rebuilt. A long tap opens
 * a detail dialog whose button can lead to the value editor, and onDestroy asks the shared
 * SNMPStack to cancel pending requests.
 */
package com.melralor.mibbrowser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ActivitySearch extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	private ListView m_listView;
	private EditText m_etSearch;
	private ImageView m_imgNoitem;
	
	private final Model m_model = Model.getInstance();
	/**
	 * Search result read by the adapter; null before any typing or when the model returns null, in
	 * which case the list reports zero rows.
	 */
	private ArrayList<OIDInfo> m_foundOIDs = null;
	/**
	 * Last successful reading per full OID (ID plus suffix), stored as the displayed text. getView
	 * prefers it over the bare OID, so rows bound again keep their results.
	 */
	private final HashMap<String, String> m_cache = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_readParameters();
		_initView();
		_displayView();
	}
	
	@Override
	protected void onDestroy() {
		// Pending requests report to h_mibLoadResponseListener, which writes into this activity's
		// rows, so they are cancelled before the activity goes away.
		SNMPStack.getInstance().cancelAll();

		super.onDestroy();
	};
	
	private void _initView(){
		setContentView(R.layout.activity_search);
		
		m_etSearch = (EditText) findViewById(R.id.etSearch);
		m_imgNoitem = (ImageView) findViewById(R.id.imgNoitem);
		
		m_listView = (ListView) findViewById(R.id.listView);
	}
	
	private void _displayView(){
		OIDArrayAdapter oidsAdapter = new OIDArrayAdapter(this);
		m_listView.setAdapter(oidsAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setOnItemLongClickListener(this);
		
		m_etSearch.addTextChangedListener(m_watcherInpuKeywords);
		
		_invalidateData();
	}
	
	private void _invalidateData(){
	}
	
	private void _readParameters(){
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// The tag is the row's OIDInfo, set in getView; the instanceof test is also false for
		// null, and returning false leaves the long click unconsumed.
		final OIDInfo oid = (OIDInfo)view.getTag();
		Boolean ret = false;
		if(oid instanceof OIDInfo){
			// The dialog receives the row's current value text: the bare full OID, a cached
			// reading or a status message.
			final TextView tv = (TextView)view.findViewById(R.id.tvOID);
			m_dlgDetail = OIDDetailDialogBuilder.create(this, oid.getID(), (String)tv.getText(), new View.OnClickListener() {
				@Override public void onClick(View v) {
					m_dlgDetail.dismiss();
					m_dlgDetail = null;
					
					// The editor opens only for an editable OID whose tree node (when found) has a
					// non-null parent that is not a STRUCT; cells under a STRUCT are refused with
					// a toast.
					if(!Utils.isEditableOID(oid)){
						String msg = getString(R.string.msg_access_denied);
						Toast.makeText(ActivitySearch.this, msg, Toast.LENGTH_LONG).show();
					}
					else{
						TreeNode<OIDInfo> node = m_model.getOID(oid.getID());
						if(node!=null){
							OIDInfo parent = node.getParent().getData();
							if(parent==null || parent.m_type==OIDInfo.EN_TYPE.STRUCT){
								Toast.makeText(ActivitySearch.this, R.string.msg_cannot_edit_cell_oid, Toast.LENGTH_LONG).show();
								return;
							}
						}
						
						_editOID(oid);
					}
				}
			});
			// create may return null, so the dialog is shown only when one was built.
			if(m_dlgDetail!=null){
				m_dlgDetail.show();
			}
			
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Kept in fields so the click callbacks can dismiss them; each is cleared after dismissal.
	 */
	private Dialog m_dlgDetail = null;
	private Dialog m_dlgEditor = null;
	public void _editOID(final OIDInfo oid){
		m_dlgEditor = OIDEditorDialogBuilder.create(this, oid, "1213423", new OIDEditorDialogBuilder.OnOIDEditCompleteListenser() {
			@Override
			public void onComplete(int status, MibValue value) {
				m_dlgEditor.dismiss();
				m_dlgEditor = null;
				// A null value skips the write; otherwise edit sends the new value for this OID.
				if(value!=null){
					OIDEditorDialogBuilder.edit( ActivitySearch.this,
													oid,
													value);
				}
			}
		});
		
		if(m_dlgEditor!=null){
			m_dlgEditor.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	
	@Override
	protected void onResume() {
		_invalidateData();
		super.onResume();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adap, View v, int pos, long id) {
		final OIDInfo oid = (OIDInfo)v.getTag();
		// STRUCT rows cannot be read directly; the same toast is used for children of a STRUCT or
		// of no parent below.
		if(oid.m_type == OIDInfo.EN_TYPE.STRUCT){
			Toast.makeText(ActivitySearch.this, R.string.msg_cannot_get_cell_oid, Toast.LENGTH_LONG).show();
		}
		else{
			TreeNode<OIDInfo> node = m_model.getOID(oid.getID());
			if(node!=null){
				OIDInfo parent = node.getParent() == null ? null : node.getParent().getData();
				if(parent==null || parent.m_type==OIDInfo.EN_TYPE.STRUCT){
					Toast.makeText(ActivitySearch.this, R.string.msg_cannot_get_cell_oid, Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			// Parents open the viewer, readable leaves are fetched in place, and any other leaf is
			// ignored.
			if(Utils.isParentOID(oid)){
				Intent intent = new Intent(this, ActivityMIBViewer.class);
				intent.putExtra(ActivityMIBViewer.INTENT_OID_OBJECT, oid);
				startActivity(intent);
			}
			else if(Utils.isReadableOID(oid)){
				
				TextView tvValue = (TextView)v.findViewById(R.id.tvOID);
				
				// The row shows the default background and a loading text until the response
				// arrives.
				Utils.setBackgroundTextViewKeepPadding(tvValue, R.drawable.connection_default_bgr);
				tvValue.setText(R.string.connect_loading);
				// The bare ID (without suffix) is what the response listener passes to
				// OIDCustomDecode.
				tvValue.setTag(oid.getID());
				
				SNMPStack loadmib = SNMPStack.getInstance();
				// The request OID is ID plus m_stSuffix joined with no separator added; the
				// TextView given as user data comes back as resp.userdata.
				loadmib.get(oid.getID()+oid.m_stSuffix, h_mibLoadResponseListener, tvValue);
			}
		}
	}
	
	private class OIDArrayAdapter extends BaseAdapter{
		
		public OIDArrayAdapter(Context context) {
			
		}

		@Override
		public int getCount() {
			return m_foundOIDs!=null ? m_foundOIDs.size() : 0;
		}

		@Override
		public OIDInfo getItem(int position) {
			return m_foundOIDs!=null ? m_foundOIDs.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// A new row is inflated on every call, so convertView is not reused and no state
			// carries over from an earlier binding.
			convertView = inflater.inflate(R.layout.oid_child_item_layout, parent, false);
			
			// retrieve xml element
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			TextView tvValue = (TextView)convertView.findViewById(R.id.tvOID);
			TextView tvDesc = (TextView)convertView.findViewById(R.id.tvDesc);

			ImageView imgCategory = (ImageView)convertView.findViewById(R.id.imgCategory);
			ImageView imgPlusMark = (ImageView)convertView.findViewById(R.id.imgPlusMark);
			ImageView imgExpand = (ImageView)convertView.findViewById(R.id.imgExpand);
			ImageView imgAccess = (ImageView)convertView.findViewById(R.id.imgAccess);
			
			// get data
			OIDInfo oid = getItem(position);
			
			tvName.setText(oid.m_stName);
			imgCategory.setImageResource(Model.oidType2ImageRes(oid.m_type));
			
			// Parents show the plus and expand marks and hide the access icon; leaves show only
			// the access icon.
			Boolean isParent = Utils.isParentOID(oid);
			imgPlusMark.setVisibility(isParent ? View.VISIBLE : View.GONE);
			imgExpand.setVisibility(isParent ? View.VISIBLE : View.GONE);
			imgAccess.setVisibility(!isParent ? View.VISIBLE : View.GONE);
			
			// Every bind starts from the default background; a cached reading then shows the success
			// colour.
			Utils.setBackgroundTextViewKeepPadding(tvValue, R.drawable.connection_default_bgr);
			// The cache is looked up by the same ID plus suffix string that onItemClick requests.
			String stActualOid = oid.getID() + oid.m_stSuffix;
			if(m_cache.containsKey(stActualOid)){
				Utils.setBackgroundTextViewKeepPadding(tvValue, R.drawable.connection_success_bgr);
				tvValue.setText(m_cache.get(stActualOid));
			}
			else{
				tvValue.setText(stActualOid);
			}

			tvDesc.setText(oid.m_stDesc);
			
			// Any access value other than the three below, including null, shows the denied icon.
			int nAccessID = R.drawable.access_denied;
			if(oid.m_access==OIDInfo.EN_ACCESS.READ_ONLY){
				nAccessID = R.drawable.access_read_only;
			}
			else if(oid.m_access==OIDInfo.EN_ACCESS.WRITE_ONLY){
				nAccessID = R.drawable.access_write_only;
			}
			else if(oid.m_access==OIDInfo.EN_ACCESS.READ_WRITE){
				nAccessID = R.drawable.access_read_write;
			}
			imgAccess.setImageResource(nAccessID);
			
			// Both tags are read back later: the OIDInfo by the click handlers, the bare ID by the
			// response listener.
			convertView.setTag(oid);
			tvValue.setTag(oid.getID());
			return convertView;
		}
	}
	
	private final TextWatcher m_watcherInpuKeywords = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Lower-casing with Locale.US keeps the query independent of the device locale, for
			// example a Turkish one, where 'I' lowers to a dotless i.
			m_foundOIDs = m_model.search(s.toString().toLowerCase(Locale.US));
			// Only a null result shows the no-item image; an empty list leaves it hidden.
			m_imgNoitem.setVisibility(m_foundOIDs==null ? View.VISIBLE : View.INVISIBLE);
			
			// The adapter reads m_foundOIDs directly, so notifying it is enough to redraw with the
			// new result.
			OIDArrayAdapter adap = (OIDArrayAdapter)m_listView.getAdapter();
			adap.notifyDataSetChanged();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private final SNMPStack.SNMPResponseListener h_mibLoadResponseListener = new SNMPStack.SNMPResponseListener() {
		
		@Override
		public Boolean onResponse(SNMPStack.SNMPResponse resp) {
			// Debug.Assert flags a null response, and the check after it still returns early in
			// that case.
			Debug.Assert(resp!=null);
			if(resp==null)
				return false;
			
			TextView tv = (TextView)resp.userdata;
			
			// The loading text stays only for SUCCESS, where it is replaced below by the parsed
			// value.
			int nResString = R.string.connect_loading;
			int nResBgr;
			switch (resp.status) {
				case SUCCESS:		nResBgr = R.drawable.connection_success_bgr;		break;
				case FAILED:		nResBgr = R.drawable.connection_failed_bgr;			nResString = R.string.connect_failed; 			break;
				case TIMEOUT:		nResBgr = R.drawable.connection_timeout_bgr;		nResString = R.string.connect_timeout; 			break;
				case ERR_NO_SUCH_NAME:	nResBgr = R.drawable.connection_failed_bgr;		nResString = R.string.connect_error_no_such_name; 	break;
				// Any other status is shown as a failure and its error message is logged.
				default:
					Debug.warn("WARN: fail in get value [%s]", resp.msgError);
					nResBgr = R.drawable.connection_failed_bgr;			
					nResString = R.string.connect_failed;	
					break;
			}
			String value = getString(nResString);
			if(resp.status==SNMPStack.RESULT_STATUS.SUCCESS){
				// parse value
				MibValue r = null;
				if(resp.values!=null && !resp.values.isEmpty()){
					r = resp.values.get(0);
				}
					
				// With a null or empty values list r stays null, no branch below matches, and the
				// row shows "Unknown format".
				if(r!=null){
					Debug.dbg("##### response(%s)=%s", r.getOID(), r.toString());
				}
				if(r instanceof StringValue){
					value = ((StringValue)r).getValue();
					// The tag is the bare ID set in onItemClick; when OIDCustomDecode returns
					// null, the raw string is kept.
					String oid = (String)tv.getTag();
					String convert = OIDCustomDecode.convertToString(oid, value);
					if(convert!=null){
						value = convert;
					}
				}
				else if(r instanceof IntegerValue){
					value = Integer.toString(((IntegerValue)r).getValue());
				}
				else if(r instanceof ReferenceValue){
					value = ((ReferenceValue)r).getValue();
				}
				else if(r instanceof TimeTickValue){
					value = r.toString();
				}
				else if(r instanceof NullValue){
					value = r.toString();
				}
				else{
					value = "Unknown format";
				}
			}
				
			// Only successes are cached, keyed by resp.oid_response; failure texts are shown but
			// not kept, so a rebuilt row shows the OID again.
			if(tv!=null){
				if(resp.status==SNMPStack.RESULT_STATUS.SUCCESS){
					m_cache.put(resp.oid_response, value);
				}
				
				Utils.setBackgroundTextViewKeepPadding(tv, nResBgr);
				tv.setText(value);
			}
			
			return null;
		}
	};
}
