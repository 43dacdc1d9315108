/*
 * Lists the third-party libraries the app uses, currently just snmp4j under the Apache license.
 * Each row shows a library's name and description from string resources. Tapping a row opens a new
 * dialog whose text is read from that library's raw license file by readRawTextFile.
 */
package com.melralor.mibbrowser.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mibbrowser.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class ActivityLicense3rd extends ActivityBase implements AdapterView.OnItemClickListener {

	/**
	 * Holds the string ids for a library's name and description and the raw resource id of its
	 * license text.
	 */
	private static class License3rdParties{
		public int nNameResID;
		public int nDescriptionResID;
		public int nLicenseFile;
		public License3rdParties(int nNameResID, int nDescriptionResID, int nLicenseFile){
			this.nNameResID = nNameResID;
			this.nDescriptionResID = nDescriptionResID;
			this.nLicenseFile = nLicenseFile;
		}
	}
	private ListView m_listView;
	private static final License3rdParties[] s_licenses_info = {
		new License3rdParties(R.string.lic3rd_snmp4j, R.string.lic3rd_snmp4j_description, R.raw.apache_license_20),
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license3rd_list);
        m_listView = (ListView) findViewById(R.id.listView);
        m_listView.setAdapter(new License3rdPartiesAdapter());
        m_listView.setOnItemClickListener(this);
	}

	/**
	 * Builds a fresh dialog on every tap; the license text is read in full from the raw resource
	 * each time.
	 */
	private Dialog createLicenseAboutDialog(int nLicenseFile) {
		Dialog dlg = new Dialog(this);
	    dlg.setContentView(R.layout.dialog_license_about);
	    dlg.setTitle(R.string.license_about);

	    TextView tvContent = (TextView) dlg.findViewById(R.id.tvDesc);
	    tvContent.setText(readRawTextFile(this, nLicenseFile));
		return dlg;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		License3rdPartiesAdapter adap = (License3rdPartiesAdapter) parent.getAdapter();
		License3rdParties lic = adap.getItem(position);
		createLicenseAboutDialog(lic.nLicenseFile).show();
	}
	
	class License3rdPartiesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return s_licenses_info.length;
		}

		@Override
		public License3rdParties getItem(int position) {
			return s_licenses_info[position];
		}

		@Override
		public long getItemId(int position) {
			// Uses the name's string id as the row id.
			return s_licenses_info[position].nNameResID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.license3rd_item, parent, false);
			}

			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);

			License3rdParties lic = getItem(position);
			tvName.setText(lic.nNameResID);
			tvDesc.setText(lic.nDescriptionResID);

			return convertView;
		}

	}
    /**
     * Reads the resource as UTF-8 line by line, appending '\n' after each line, so "a\r\nb" comes
     * back as "a\nb\n". If reading fails, it returns "Internal error" instead of throwing.
     */
    public static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
        BufferedReader buffreader = new BufferedReader(inputreader);
        StringBuilder text = new StringBuilder();
        String s ="Internal error";
        String line;
        // The reader, and the resource stream under it, is closed when the block ends.
        try (buffreader) {
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            s = text.toString();
        } catch (IOException e) {
            return s;
        }
        return s;
    }
	
}
