/*
 * Shows the app's start menu, a list of two features, each opening its own activity when tapped.
 * On first run a startup dialog is shown, and its save button stores a preference flag so the
 * dialog is skipped afterwards. Pressing back, or long-pressing it, finishes the screen and
 * releases the shared Model.
 */
package com.melralor.mibbrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.model.Model;

public class ActivityFeatures extends ActivityBase implements AdapterView.OnItemClickListener {

	/**
	 * Holds true once the startup dialog's save button has been clicked. A missing key reads as
	 * false.
	 */
	private static final String PREF_CONFIGURED = "pref_the_first_time_running";
	private ListView m_listView;
	
	/**
	 * Holds the resource ids for a row's icon, name and description, plus the activity that
	 * tapping the row opens.
	 */
	private static class ItemInfo{
		protected final int nImage;
		protected final int nName;
		protected final int nDesc;
		protected final Class<? extends Activity> activityClass;
		public ItemInfo(int nImgRes, int nNameRes, int nDescRes, Class<? extends Activity> cls){
			nImage = nImgRes;
			nName = nNameRes;
			nDesc = nDescRes;
			activityClass = cls;
		}
	}
	/**
	 * Array order is list order: the browser first, then device status.
	 */
	private static final ItemInfo[] s_items = {
	    new ItemInfo(R.drawable.feature_icon_browser, R.string.app_name, R.string.app_desc, ActivityOIDList.class ),
	    new ItemInfo(R.drawable.feature_icon_monitoring, R.string.feature_device_status, R.string.feature_device_status_desc, ActivityDeviceStatus.class)
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	// The dialog is shown only while the flag is unset, and it keeps being shown on later launches
	// until save is clicked.
	if ( ! _hasAlreadyConfigured() ) {
    	View.OnClickListener saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	_configureAlready(true);
            }
        };

    	StartupDialogBuilder.create(this, saveClickListener).show();
	}	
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
		setContentView(R.layout.activity_features);
	    m_listView = (ListView) findViewById(R.id.listView);    
	}

	private void _displayView() {
		FeatureAdapter adapter = new FeatureAdapter(this);
	    m_listView.setAdapter(adapter);
	    m_listView.setOnItemClickListener(this);		
		_invalidateData();
    }
    
    private void _invalidateData() {
	}
    
	private void _readParameters() {
	}

	@Override
    protected void onResume() {
        _invalidateData();
        super.onResume();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// getItemAtPosition returns the adapter's getItem result, so the cast yields the ItemInfo
		// from s_items.
		ItemInfo item = (ItemInfo) parent.getItemAtPosition(pos);
		Debug.Assert(item.activityClass != null);
		if ( item.activityClass != null ) {
			Intent intent = new Intent(this, item.activityClass);
	        startActivity(intent);
		}
	}

	/**
	 * Serves rows straight from the static s_items array.
	 */
	private class FeatureAdapter extends BaseAdapter {
		
		public FeatureAdapter(Context context){
		}

		@Override
		public int getCount() {
			return s_items.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is passed in; otherwise it reuses that
			// view and just rebinds its texts and icon.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.feature_item, parent, false);
			}

			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgFeature);

			ItemInfo item = getItem(position);
			imgIcon.setImageResource(item.nImage);
			tvName.setText(item.nName);
			tvDesc.setText(item.nDesc);

			return convertView;
		}

		@Override
		public ItemInfo getItem(int position) {
			return s_items[position];
		}

		@Override
		public long getItemId(int position) {
			// Uses the icon's drawable id as the row id, which keeps ids distinct only as long as
			// no two features share an icon.
			return s_items[position].nImage;
		}
		
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean bProcessed = true;
		// A long press of back closes everything and consumes the event; any other key falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_closeAll();
		} else {
			bProcessed = super.onKeyLongPress(keyCode, event);
		}
		return bProcessed;
	}
	
	@Override
	public void onBackPressed() {
		_closeAll();
		super.onBackPressed();
	}
	
	/**
	 * Releases the shared Model as well as finishing, so leaving the start menu drops the app-wide
	 * data.
	 */
	private void _closeAll() {
		finish();
		Model.getInstance().release();
	}
	
	private boolean _hasAlreadyConfigured() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean(PREF_CONFIGURED, false);
	}

	private void _configureAlready(boolean already) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(PREF_CONFIGURED, already);
        // commit writes the flag synchronously, so it is stored before the dialog listener
        // returns.
        e.commit();
	}
}
