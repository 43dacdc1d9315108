/*
 * Splash screen: starts a background task that initialises Model and Settings, loads the model and
 * holds the screen on while it runs. The task waits until at least LEAST_TIMEOUT ms have passed
 * since it started. On success it opens ActivityFeatures and finishes; on failure the splash
 * stays. A back press cancels the task.
 */
package com.melralor.mibbrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.melralor.mavlibs.Debug;
import com.melralor.mibbrowser.R;
import com.melralor.mibbrowser.model.Model;
import com.melralor.mibbrowser.model.Settings;

import java.util.Calendar;

public class ActivityWelcome extends Activity {
	
	/**
	 * Minimum splash time in milliseconds, measured from onPreExecute to the end of
	 * doInBackground.
	 */
	private static final int LEAST_TIMEOUT = 3000;

	private Context m_context;
	private ProgressBar m_progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!_checkNetwork()){
			Debug.error("Network isnot available. App will be close...");
			finish();
		}
		else{
			setContentView(R.layout.activity_welcome);
			
			m_context = this;
			m_progressBar = (ProgressBar)findViewById(R.id.progressBar);
			
			_load();
		}
	}
	
	private Boolean _checkNetwork(){
		return true;
	}

	
	private void _load(){
		m_loadingTask = new LoadingTask();
		m_loadingTask.execute();
		_screenKeepOn(true);
	}

	private void _done(){
		_screenKeepOn(false);
		m_progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(m_context,ActivityFeatures.class);
		startActivity(intent);

		finish();
	}
	
	private void _loadFailed(){
		return;
	}
	
	private LoadingTask m_loadingTask = null;
	
	@Override
	public void onBackPressed() {
		// cancel(true) interrupts the worker, but the sleep loop swallows the interrupt and keeps
		// waiting until the minimum time has passed.
		m_loadingTask.cancel(true);
		
		super.onBackPressed();
	}
	
	class LoadingTask extends AsyncTask<Void, Void, Boolean> {
		
		private long m_nStartMs = 0;
		
		@Override
		protected void onPreExecute() {
			m_nStartMs = Calendar.getInstance().getTimeInMillis();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Thread.currentThread().setName("Startup-load-data");
			Model model = Model.getInstance();
			// Model and Settings are initialised before model.load reads data.
			model.init(m_context);
			Settings.getInstance().init(m_context);
			Boolean ret = model.load(m_context);
			
			// check timeout
			long nEndMs = Calendar.getInstance().getTimeInMillis();
			// For example, if loading took 1000 ms, the loop sleeps 250 ms (3000/12) at a time,
			// about eight more times, until 3000 ms have elapsed.
			while(nEndMs - m_nStartMs < LEAST_TIMEOUT){
				try {
					Thread.sleep(LEAST_TIMEOUT/12);
				} catch (InterruptedException e) {
				}
				
				nEndMs = Calendar.getInstance().getTimeInMillis();
			}
			
            return ret;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(isCancelled()){
				super.onPreExecute();
			}
			else if(!result){
				// _loadFailed does nothing, so the progress bar and the keep-screen-on flag stay
				// as they are.
				_loadFailed();
			}
			else{
				_done();
				super.onPostExecute(result);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * FLAG_KEEP_SCREEN_ON is set in _load and cleared only in _done.
	 */
	private void _screenKeepOn(Boolean bKeepOn){
		if(bKeepOn){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
