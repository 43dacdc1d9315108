/*
 * Base activity giving subclasses a shared options menu (about dialog, settings, search), a
 * long-press on back that opens the features screen, and an optional banner ad. Subclasses call
 * enableAdsView after setting a layout that contains adView. From then on, pause, resume and
 * destroy are forwarded to the ad.
 */
package com.melralor.mibbrowser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;

public abstract class ActivityBase extends Activity
{
	/**
	 * Set by enableAdsView. It stays null if that was never called or the layout has no adView,
	 * and each lifecycle hook then skips the ad.
	 */
	private AdView	m_adViev = null;
	
	@Override
	@Deprecated
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	@Deprecated
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_about :
				Dialog dlg = AboutDialogBuilder.create(this);
				dlg.show();
				
				break;

			case R.id.action_settings :
			{
				Intent i = new Intent(this, ActivityPrefSettings.class);
				this.startActivity(i);
				break;
			}
				
			case R.id.action_search :
			{
				Intent i = new Intent(this, ActivitySearch.class);
				this.startActivity(i);
				break;
			}
		}
		
		// Returns true even for menu ids not matched above, so every selection counts as handled
		// here.
		return true;
	}
	
	@Override
	public boolean	onKeyLongPress(int keyCode, KeyEvent event)
	{
		boolean b;
		// Only a long back press is taken over; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// NOTE:	戻るキーの長押しで、機能一覧画面を起動する.
			Intent intent = new Intent(getApplicationContext(), ActivityFeatures.class);
	        // If the features screen is already in the task, the activities above it are finished
	        // rather than another copy being stacked.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
			b = true;	// NOTE: 前へ戻るの起動をさせない
		}
		else
			b = super.onKeyLongPress(keyCode, event);
		
		return	b;
	}
	
	/**
	 * このアクティビティで広告表示を行う.
	 */
	protected void enableAdsView()
	{
		m_adViev = (AdView)findViewById(R.id.adView);
		if (m_adViev == null)
		{
			Debug.warn("WARN: AdView not found in this Layout!");
			return;
		}
		
		// Requests from the emulator get test ads.
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.build();
		m_adViev.loadAd(adRequest);	//失敗の場合の処理は入れていない.
	}

	@Override
	protected void	onPause()
	{
		// The ad is paused before the activity pauses and resumed after it resumes, so it runs
		// only while the activity is active.
		if (m_adViev != null)	m_adViev.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (m_adViev != null)	m_adViev.resume();
	}
	
	@Override
	protected void onDestroy()
	{
		if (m_adViev != null)	m_adViev.destroy();
		super.onDestroy();
	}
}
