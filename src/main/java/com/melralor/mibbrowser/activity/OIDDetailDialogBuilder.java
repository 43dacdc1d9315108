/*
 * Shows a read-only detail dialog for one OID: its name, id, full name, description, access,
 * support level, type and the value the caller supplies. The static create looks the OID up in the
 * Model singleton, fills a fresh builder, then runs _initView to inflate the layout and find the
 * views before _displayView fills them, an order the view fields depend on. Enum fields of the OID
 * are turned into text through three static maps of string resource ids. Clicks on the editor
 * button go straight to the caller's listener.
 */
package com.melralor.mibbrowser.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.utils.Utils;

import java.util.HashMap;

public class OIDDetailDialogBuilder {

	/**
	 * Access, level and type maps: each value that can appear on an OID needs an entry, since the
	 * Integer from get is unboxed into a resource id and a null would throw.
	 */
	private static final HashMap<OIDInfo.EN_ACCESS, Integer> s_mapOidAccess2StringRes;
	static {
		s_mapOidAccess2StringRes = new HashMap<OIDInfo.EN_ACCESS, Integer>();
		s_mapOidAccess2StringRes.put(OIDInfo.EN_ACCESS.DENIED, R.string.access_denied);
		s_mapOidAccess2StringRes.put(OIDInfo.EN_ACCESS.READ_ONLY, R.string.access_read_only);
		s_mapOidAccess2StringRes.put(OIDInfo.EN_ACCESS.WRITE_ONLY, R.string.access_write_only);
		s_mapOidAccess2StringRes.put(OIDInfo.EN_ACCESS.READ_WRITE, R.string.access_read_write);
	}
	private static final HashMap<OIDInfo.EN_LEVEL, Integer> s_mapOidSupport2StringRes;
	static {
		s_mapOidSupport2StringRes = new HashMap<OIDInfo.EN_LEVEL, Integer>();
		
		s_mapOidSupport2StringRes.put(OIDInfo.EN_LEVEL.OPTIONAL, R.string.support_level_optional);
		s_mapOidSupport2StringRes.put(OIDInfo.EN_LEVEL.MANDATORY, R.string.support_level_mandatory);
		s_mapOidSupport2StringRes.put(OIDInfo.EN_LEVEL.CONDITIONAL_MANDOTARY, R.string.support_level_conditional_mandatory);
	}
	private static final HashMap<OIDInfo.EN_TYPE, Integer> s_mapOidType2StringRes;
	static {
		s_mapOidType2StringRes = new HashMap<OIDInfo.EN_TYPE, Integer>();
		
		s_mapOidType2StringRes.put(OIDInfo.EN_TYPE.ARRAY, R.string.type_array);
		s_mapOidType2StringRes.put(OIDInfo.EN_TYPE.BITS, R.string.type_bits);
		s_mapOidType2StringRes.put(OIDInfo.EN_TYPE.BOOLEAN, R.string.type_boolean);
		s_mapOidType2StringRes.put(OIDInfo.EN_TYPE.INTERGER, R.string.type_integer);
		s_mapOidType2StringRes.put(OIDInfo.EN_TYPE.NULL, R.string.type_null);
		s_mapOidType2StringRes.put(OIDInfo.EN_TYPE.STRING, R.string.type_string);
		s_mapOidType2StringRes.put(OIDInfo.EN_TYPE.STRUCT, R.string.type_structure);
		s_mapOidType2StringRes.put(OIDInfo.EN_TYPE.UNION, R.string.type_union);
		s_mapOidType2StringRes.put(OIDInfo.EN_TYPE.REAL, R.string.type_real);
		s_mapOidType2StringRes.put(OIDInfo.EN_TYPE.REFERENCE, R.string.type_reference);
	}
	/**
	 * Taken once per builder; used for the OID lookup and for the full name.
	 */
	private final Model m_model = Model.getInstance();
	private Context m_context = null;
	private View.OnClickListener m_listener;
	
	/**
	 * Value text supplied by the caller, shown as given unless access is DENIED.
	 */
	private String m_stValue;
	private OIDInfo m_oid = null;
	
	private TextView m_tvName;
	private TextView m_tvOid;
	private TextView m_tvOidFull;
	private TextView m_tvSupportLevel;
	private TextView m_tvValue;
	private TextView m_tvAccess;
	private TextView m_tvDesc;
	private TextView m_tvType;
	private ImageButton m_btnEditor; /// Editor
	private Dialog m_dialog;
	
	protected OIDDetailDialogBuilder() {
		
	}
	
	/**
	 * Returns null when the Model knows no OID by this id, so callers must check before showing
	 * the dialog.
	 */
	public static Dialog create(Context cnt, String oid, String value, View.OnClickListener listener){
		OIDDetailDialogBuilder thiz = new OIDDetailDialogBuilder();
		// The lookup must come first: the later steps read fields of m_oid.
		thiz.m_oid = thiz.m_model.getOIDInfo(oid);
		if(thiz.m_oid == null){
			Debug.error("ERROR: Cannot disaply detail of unknown oid (%s)", oid);
			return null;
		}
		thiz.m_context = cnt;
		thiz.m_stValue = value;
		thiz.m_listener = listener;
		// _initView must run before _displayView, which writes into the views it finds.
		thiz._initView();
		thiz._displayView();
		return thiz.m_dialog;
	}
	
	private void _initView(){
		m_dialog = new Dialog(m_context);
		m_dialog.setTitle(R.string.detail);
		m_dialog.setContentView(R.layout.dialog_oid_detail);
		
		m_tvName = (TextView)m_dialog.findViewById(R.id.tvName);
		m_tvOid = (TextView)m_dialog.findViewById(R.id.tvOID);
		m_tvOidFull = (TextView)m_dialog.findViewById(R.id.tvOIDFull);
		m_tvSupportLevel = (TextView)m_dialog.findViewById(R.id.tvSupportLevel);
		m_tvValue = (TextView)m_dialog.findViewById(R.id.tvValue);
		m_tvAccess = (TextView)m_dialog.findViewById(R.id.tvAccess);
		m_tvDesc = (TextView)m_dialog.findViewById(R.id.tvDesc);
		m_tvType = (TextView)m_dialog.findViewById(R.id.tvType);
		m_btnEditor = (ImageButton)m_dialog.findViewById(R.id.btnEditor);
		// The caller's listener gets the click unchanged, with the editor button as its view.
		m_btnEditor.setOnClickListener(m_listener);
		
	}
	
	private void _displayView() {
		_invalidateData();
	}
	
	private void _invalidateData(){
		m_tvName.setText(m_oid.m_stName);
		m_tvOid.setText(m_oid.getID());
		// The full name comes from the Model by id, not from the OID record itself.
		m_tvOidFull.setText(m_model.getOIDFullName(m_oid.getID()));
		m_tvDesc.setText(m_oid.m_stDesc);
		m_tvAccess.setText(s_mapOidAccess2StringRes.get(m_oid.m_access));
		m_tvSupportLevel.setText(s_mapOidSupport2StringRes.get(m_oid.m_level));
		m_tvType.setText(s_mapOidType2StringRes.get(m_oid.m_type));
		// For DENIED the supplied value is replaced by the connect-failed message; every other
		// access shows the value unchanged.
		switch(m_oid.m_access){
		case DENIED:
			m_tvValue.setText(R.string.connect_failed);
			break;
		case READ_ONLY:
			m_tvValue.setText(m_stValue);
			break;
		case WRITE_ONLY:
		case READ_WRITE:
			m_tvValue.setText(m_stValue);
			break;
		default: Debug.warn("WARN: Dnot run here");
		}
		// The editor icon goes on the value field of writable OIDs only, with its own size as
		// bounds.
		Drawable drwEditor = Utils.isEditableOID(m_oid) ? m_context.getResources().getDrawable(R.drawable.edittor) : null;
		// Passing null for the end drawable removes any icon, so non-editable OIDs show the value
		// alone.
		m_tvValue.setCompoundDrawablesWithIntrinsicBounds(null, null, drwEditor, null);
	}
}
