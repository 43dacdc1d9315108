/*
 * Builds, without showing, a dialog titled with the about string and filled from the about layout;
 * callers must call show().
 */
package com.melralor.mibbrowser.activity;

import android.app.Dialog;
import android.content.Context;

import com.melralor.mibbrowser.R;

public class AboutDialogBuilder
{
	protected AboutDialogBuilder()	{	return;	}
	
	public static Dialog create(Context cnt)
	{
		Dialog dlg = new Dialog(cnt);
		dlg.setTitle(R.string.about);
		dlg.setContentView(R.layout.dialog_oid_about);
		return	dlg;
	}
}
