/*
 * Builds and wires a dialog that lets the user export one OID to a file in CSV, XML or INI form.
 * The chosen format is saved to the default shared preferences each time the spinner changes, and
 * read back when the dialog opens so the last choice is preselected. On Export, the spinner
 * position picks the format and extension, the path's folder is checked, and a free file name is
 * chosen. The file is not written here: the result goes to the caller's OnExportClickListener.
 */
package com.melralor.mibbrowser.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.struct.OIDInfo;
import com.melralor.mibbrowser.utils.OIDExport;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class ExportDialogBuilder {
	/**
	 * Callback that receives the OID, the free target file with its extension, and the format
	 * chosen; writing the file is left to it.
	 */
	public static interface OnExportClickListener {
		void onExportClickListener(OIDInfo oid, File file,
									   OIDExport.EXPORT_TYPES type);
	}

	private static final String PREF_EXPORT_FORMAT_TYPE = "pref_export_format_type";
	/**
	 * Extension appended to the typed path per format; the INI format is saved with a "txt"
	 * extension.
	 */
	private static final HashMap<OIDExport.EXPORT_TYPES, String> s_mapFileExtension 
		= new HashMap<OIDExport.EXPORT_TYPES,String>(); 
	static {
		s_mapFileExtension.put(OIDExport.EXPORT_TYPES.CSV_FORMAT, "csv");
		s_mapFileExtension.put(OIDExport.EXPORT_TYPES.XML_FORMAT, "xml");
		s_mapFileExtension.put(OIDExport.EXPORT_TYPES.INI_FORMAT, "txt");
	}
	protected ExportDialogBuilder() {
		
	}
	
	/**
	 * Returns the dialog without showing it; listener may be null, in which case Export only
	 * validates and picks a name.
	 */
	public static Dialog createExportAsDialog(final Context cnt, final OIDInfo oid, final OnExportClickListener listener){
		final Dialog dlg = new Dialog(cnt);
		dlg.setTitle(R.string.export_as);
		dlg.setContentView(R.layout.dialog_oid_export_as);
		
		Button btnExport = (Button)dlg.findViewById(R.id.btnExport);
		Button btnCancel = (Button)dlg.findViewById(R.id.btnCancel);
		TextView tvName = (TextView)dlg.findViewById(R.id.tvName);
		TextView tvOID = (TextView)dlg.findViewById(R.id.tvOID);
		TextView tvOidFull = (TextView)dlg.findViewById(R.id.tvOIDFull);
		final EditText etPath = (EditText)dlg.findViewById(R.id.etExportPath);
		final Spinner spinType = (Spinner)dlg.findViewById(R.id.spinnerExportFormat);
		
		
		// Shared by the spinner listener, which writes the format, and the view set-up below,
		// which reads it back.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cnt);
		spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences.Editor editor = prefs.edit();
				// The row id is saved, but the set-up below reads it back as a position. The
				// adapter's item ids must therefore equal positions.
				editor.putInt(PREF_EXPORT_FORMAT_TYPE, (int)id);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		btnExport.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// CSV is the fallback if the switch below sets no other format.
				OIDExport.EXPORT_TYPES type = OIDExport.EXPORT_TYPES.CSV_FORMAT;
				int pos = spinType.getSelectedItemPosition();
				// Positions 0, 1 and 2 must follow the order of the spinner's entries, as CSV,
				// XML, INI.
				switch(pos){
				case 0: type = OIDExport.EXPORT_TYPES.CSV_FORMAT; break;
				case 1: type = OIDExport.EXPORT_TYPES.XML_FORMAT; break;
				case 2: type = OIDExport.EXPORT_TYPES.INI_FORMAT; break;
				default: 
					Debug.Assert(false, "Donot run here");
				}
				String path = etPath.getText().toString();
				String ext = s_mapFileExtension.get(type);
				// For example, path "dir/report" with XML gives "dir/report.xml".
				String fullpath = String.format(Locale.US, "%s.%s", path, ext);
				File file = new File(fullpath);
				// Validate folder name
				if(file.getParentFile() == null 
						|| !file.getParentFile().isDirectory()){
					String msg = cnt.getString(R.string.msg_wrong_filename, fullpath);
					Toast.makeText(cnt, msg, Toast.LENGTH_LONG).show();
					return;
				}
				// Avoid conflict filename
				int index = 0;
				// If "dir/report.csv" exists, the loop tries "dir/report(0).csv", then
				// "dir/report(1).csv", and so on until a name is free.
				while(file != null && file.exists()){
					String nextPath = String.format(Locale.US, "%s(%d).%s", path, index++, ext);
					file = new File(nextPath);
				}	
				// The dialog stays open after Export; only Cancel dismisses it here.
				if(listener != null){
					listener.onExportClickListener(oid, file, type);
				}
				
			}});
		btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			} });
		
		// Init view
		int pos = prefs.getInt(PREF_EXPORT_FORMAT_TYPE, 0);
		spinType.setSelection(pos);

		String id = oid.getID();
		File file = OIDExport.getExportFile(cnt, id);
		tvName.setText(oid.m_stName);
		tvOID.setText(id);
		tvOidFull.setText(Model.getInstance().getOIDFullName(id));
		// The extension is appended on Export, so a path typed with its extension would end up
		// doubled, as in "report.csv.csv".
		etPath.setText(file.getPath());
		
		return dlg;
	}
}
