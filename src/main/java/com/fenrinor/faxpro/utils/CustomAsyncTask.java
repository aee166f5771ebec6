/*
 * Base background task that shows a progress dialog through the owning activity before running and
 * dismisses it after finishing, using the given class name as the key for both calls. Subclasses
 * override doInBackground, which by default returns null, and must call super.onPostExecute to get
 * the dismissal. Passing showProgress false skips both dialog calls. The noInternet flag is left
 * for subclasses to set.
 */
package com.fenrinor.faxpro.utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenrinor.faxpro.activities.BaseAppCompactActivity;

public class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{

	protected ProgressDialog mProgressDialog;
	private String mClassName = "";
	protected boolean noInternet = false;
	private BaseAppCompactActivity mActivity;
	private boolean showProgress = true;

	public CustomAsyncTask(String mClassName, BaseAppCompactActivity activity, boolean showProgress) {

		this.mClassName = mClassName;
		this.mActivity = activity;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (showProgress) {

			mProgressDialog = mActivity.showProgress(mClassName);
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (showProgress) {
			mActivity.dismissProgress(mClassName);
		}
	}
}
