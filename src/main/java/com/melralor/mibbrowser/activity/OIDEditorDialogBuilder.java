/*
 * Builds an Android dialog for editing one OID's value, and a separate confirmation dialog that
 * sends a value with an SNMP set. create checks the OID's type against a static map of editable
 * types. _initView then loads the layout, hides each editor group except the one for that type,
 * and gives that group to both buttons as their tag. onClick reads the group back from the tag,
 * turns its input into a MibValue through _getUIValue, and reports the result to the listener.
 * edit works on its own: on confirmation it issues the set and shows the reply as a toast.
 */
package com.melralor.mibbrowser.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.mibapi.SNMPStack;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.struct.OIDInfo.EN_TYPE;
import com.melralor.mibbrowser.value.IntegerValue;
import com.melralor.mibbrowser.value.MibValue;
import com.melralor.mibbrowser.value.StringValue;

import java.util.HashMap;

public class OIDEditorDialogBuilder implements OnClickListener {
	/**
	 * Maps each editable OID type to the layout id of its editor group, with BITS and INTERGER
	 * sharing the integer group; create returns null for any type missing here.
	 */
	private final static HashMap<OIDInfo.EN_TYPE, Integer> s_mapOidType2editable = new HashMap<OIDInfo.EN_TYPE, Integer>();
	/**
	 * Lists the editor groups in the layout; _initView hides each one that the map does not pick
	 * for the OID's type.
	 */
	private final static int s_typeGroupEditableRes [] = new int[] {R.id.groupEditBooleanValue, R.id.groupEditInteger, R.id.groupEditRealValue, R.id.groupEditString};
	static {// init mapping type to editable group tag.
		s_mapOidType2editable.put(EN_TYPE.BITS, R.id.groupEditInteger);
		s_mapOidType2editable.put(EN_TYPE.BOOLEAN, R.id.groupEditBooleanValue);
		s_mapOidType2editable.put(EN_TYPE.INTERGER, R.id.groupEditInteger);
		s_mapOidType2editable.put(EN_TYPE.STRING, R.id.groupEditString);
		s_mapOidType2editable.put(EN_TYPE.REAL, R.id.groupEditRealValue);
	}
	
	private Context m_context = null; // for creating view;
	private OIDInfo m_oid = null;
	private Dialog m_dialog;
	private Button m_btnSave, m_btnCancel;
	public interface OnOIDEditCompleteListenser {
		public void onComplete(int cmd, MibValue value);
	}
	private OnOIDEditCompleteListenser m_listener;
	protected OIDEditorDialogBuilder () {
		
	}
	
	/**
	 * Returns null for a null context or OID, or an unmapped type; otherwise returns a
	 * non-cancelable dialog that the caller still has to show. Results reach the caller only
	 * through the listener, which may be null.
	 */
	public static Dialog create(Context cnt, OIDInfo oid, String currentValue,OnOIDEditCompleteListenser listener) {
		if (cnt == null || oid == null) {
			Debug.error("ERROR: Invalid parameters");
			return null;
		}
		OIDEditorDialogBuilder thiz = new OIDEditorDialogBuilder();
		if (s_mapOidType2editable.containsKey(oid.m_type) == false) {
			Debug.error("ERROR: Donot support edit with type: " + oid.m_type.toString() );
			return null;
		}
		thiz.m_oid = oid;
		thiz.m_context = cnt;
		thiz.m_listener = listener;
		         
		thiz._initView();
		return thiz.m_dialog;
	}
	
	private View _initView() {
		m_dialog = new Dialog(m_context);
		m_dialog.setTitle(R.string.edit);
		m_dialog.setCancelable(false);
		m_dialog.setContentView(R.layout.dialog_oid_editor);
		// Never null here, because create has already checked containsKey for this type.
		Integer nResEditSupport = s_mapOidType2editable.get(m_oid.m_type);
		for (int res : s_typeGroupEditableRes) {
			// The Integer is unboxed, so the ids are compared as values.
			if (nResEditSupport != res) {
				m_dialog.findViewById(res)
						.setVisibility(View.GONE);
			}
		}
		View vGroup =  m_dialog.findViewById(nResEditSupport);
		m_btnSave = (Button) m_dialog.findViewById(R.id.btnSave);
		m_btnCancel = (Button) m_dialog.findViewById(R.id.btnCancel);
		m_btnSave.setOnClickListener(this);
		// Tagging both buttons with the visible group lets onClick find the input without another
		// field.
		m_btnSave.setTag(vGroup);
		
		m_btnCancel.setOnClickListener(this);
		m_btnCancel.setTag(vGroup);
		
		return vGroup;
		
	}
	
	@Override
	public void onClick(View v) {
		// On a parse failure this branch returns early, so the listener is not called for that
		// click.
		if (v.getId() == R.id.btnSave) {
			View vGroup = (View) v.getTag();
			MibValue value;
			try {
				value = _getUIValue(m_oid, vGroup);
			} catch (NumberFormatException e) {
				// Refused with a message; the editor stays open for another try.
				Toast.makeText(m_context, R.string.msg_not_a_number, Toast.LENGTH_LONG).show();
				return;
			}
			if (m_listener != null) {
				m_listener.onComplete(DialogInterface.BUTTON_POSITIVE, value);
			}
		}
		
		if (v.getId() == R.id.btnCancel) {
			if (m_listener != null) {
				m_listener.onComplete(DialogInterface.BUTTON_NEGATIVE, null);
			}
		}
	}
	
	/**
	 * Converts by type: BITS and INTERGER parse the text, so "42" gives IntegerValue(42); REAL and
	 * STRING pass the raw text as a StringValue, so "3.5" stays the string "3.5"; BOOLEAN gives
	 * IntegerValue 1 when checked and 0 when not.
	 */
	private MibValue _getUIValue(OIDInfo oid, View vGroup) {
		MibValue value;
		switch (oid.m_type) {
		case BITS:
		case INTERGER:{
			TextView tv = (TextView) vGroup.findViewById(R.id.tvEditInteger);
			// Empty, non-numeric or out-of-range text makes parseInt throw NumberFormatException,
			// which onClick turns into a message.
			int val = Integer.parseInt(tv.getText().toString());
			value = new IntegerValue(val);
			break;
		}
		case REAL:{
			TextView tv = (TextView) vGroup.findViewById(R.id.tvEditRealValue);
			String val = tv.getText().toString();
			value = new StringValue(val);
			break;
		}
		case STRING:{
			TextView tv = (TextView) vGroup.findViewById(R.id.tvEditString);
			String val = tv.getText().toString();
			value = new StringValue(val);
			break;
		}
		case BOOLEAN:{
			ToggleButton btn = (ToggleButton) vGroup.findViewById(R.id.toggleValue);
			int val = btn.isChecked() ? 1 : 0;
			value = new IntegerValue(val);
			break;
		}
		// create admits only mapped types, so this branch is not reached from the dialog; it
		// yields a null value.
		default:
			Debug.error("ERROR: Not recognize in type" + m_oid.m_type);
			value = null;
		}
		
		return value;
	}
	
	/**
	 * The string form of valueObj's value is both shown in the message and sent in the set.
	 * Choosing no only closes the dialog.
	 */
	public static void edit(final Context cnt, final OIDInfo oid, MibValue valueObj) {
		final String value = valueObj.getValue().toString();
		String title = cnt.getString(R.string.msg_save_confirm_title, oid);
		String msg = cnt.getString(R.string.msg_save_confirm_msg, value, oid.m_stName);
		new AlertDialog.Builder(cnt).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								SNMPStack.SNMPResponseListener mibSaveResponseDefaultListener = new SNMPStack.SNMPResponseListener() {

									@Override
									public Boolean onResponse(
											SNMPStack.SNMPResponse resp) {
										// This is the same OID object that set receives as its
										// last argument, so the failure message can name it.
										OIDInfo oid = (OIDInfo) resp.userdata;
										String msg = null;
										switch (resp.status) {
										case SUCCESS: {
											msg = cnt
													.getString(R.string.msg_save_success);
											break;
										}

										default:
											msg = cnt
													.getString(
															R.string.msg_save_failed,
															oid.m_stName,
															resp.oid_response);
											// The error text is appended with no separator after
											// the formatted failure message.
											msg += resp.msgError;
											break;
										}
										if (msg != null) {
											Toast.makeText(cnt, msg,
													Toast.LENGTH_LONG).show();
										}
										return null;
									}
								};

								SNMPStack snmp = SNMPStack.getInstance();
								String id = oid.getID();
								// The suffix is concatenated straight onto getID(), with no
								// separator added, to form the identifier that is set.
								if (oid.m_stSuffix != null) {
									id += oid.m_stSuffix;
								}
								snmp.set(id, value, mibSaveResponseDefaultListener, oid);
								
							}

						})
				.setNegativeButton(android.R.string.no, null).show();
	}

}
