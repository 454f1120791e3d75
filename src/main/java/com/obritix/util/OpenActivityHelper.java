/*
 * AsyncTask that shows a loading dialog, does no background work, and then, on the UI thread,
 * starts the target activity from the source context and dismisses the dialog. Like any AsyncTask,
 * each instance can be executed only once.
 */
package com.obritix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class OpenActivityHelper extends AsyncTask<Void, Void, Void>{
	private ProgressDialog progress;
	private Context srcContext;
	private Class target;

	public OpenActivityHelper(Context srcContext,Class target) {
		progress=new ProgressDialog(srcContext);
		this.srcContext=srcContext;
		this.target=target;
	}
	
	@Override
	public void onPreExecute() {
		progress.setMessage("加载中...");
		progress.show();
	}
	
	@Override
	public Void doInBackground(Void... arg0) {
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		Intent intent = new Intent(srcContext, target);
		srcContext.startActivity(intent);
		progress.dismiss();
	}

}
