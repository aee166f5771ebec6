/*
 * Decides when to ask the user to rate the app and shows the rating dialog. app_launched counts
 * launches and records the first-launch time in the "apprater" preferences. Once there have been
 * at least seven launches and three days have passed, it opens the dialog that showRateDialog
 * builds from a layout with three buttons. The same editor is shared by both: app_launched applies
 * the counters after opening the dialog, and "No thanks" later commits the "dontshowagain" flag
 * that makes app_launched return early on later calls.
 */
package com.fenrinor.faxpro.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.faxpro.R;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	/**
	 * Empty until showRateDialog fills it from a string resource; it is used in the dialog's
	 * message text.
	 */
	private static String APP_TITLE = "";// Application Name
	/**
	 * Empty until showRateDialog fills it; the Rate button appends it to the market details URI.
	 */
	private static String APP_PNAME = "";// Package Name
	static int mCurrentVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Static, so each showRateDialog call replaces it, and the button listeners dismiss whichever
	 * dialog was created last.
	 */
	static Dialog mDialog;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch was recorded yet, so the current time becomes the start
		// of the waiting period.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The offset is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int;
			// a 7th launch two days after the first shows nothing, and the check runs again on
			// each later launch.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);

			}
		}
		// Runs after the dialog is shown, so the updated counters are saved whether or not the
		// prompt appeared.
		editor.apply();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {

		mDialog = new Dialog(mContext);
		// Dropping the title must be requested before setContentView, otherwise Android rejects
		// the request.
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialog.setContentView(mLayoutInflater.inflate(R.layout.popup, null));

		APP_TITLE = mContext.getString(R.string.rate_app_name);
		APP_PNAME = mContext.getString(R.string.app_package_name);

		Button mBtnNoThanks = (Button) mDialog.findViewById(R.id.popup_btn_exit);
		mBtnNoThanks.setText(R.string.no_thanks);

		Button mBtnRemindLater = (Button) mDialog.findViewById(R.id.popup_btn_finish_round);
		mBtnRemindLater.setText(R.string.remind_later);

		Button mBtnRate = (Button) mDialog.findViewById(R.id.popup_btn_pause_game);
		mBtnRate.setText(R.string.rate_application);

		TextView mTextTitle = (TextView) mDialog.findViewById(R.id.popup_text_title);
		mTextTitle.setVisibility(View.VISIBLE);
		mTextTitle.setText(String.format("Rate %s", mContext.getString(R.string.rate_app_name)));

		TextView mTextContent = (TextView) mDialog.findViewById(R.id.popup_text_content);
		mTextContent.setVisibility(View.VISIBLE);
		mTextContent.setText(String.format("If you enjoy using %s, please take a moment to rate it. Thanks for your support!", APP_TITLE));

		LinearLayout mLinearLayout = (LinearLayout) mDialog.findViewById(R.id.popup_linearTop);
		// The black background is applied only on Ice Cream Sandwich or newer.
		if (mCurrentVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mLinearLayout.setBackgroundResource(android.R.color.black);
		}

		mBtnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no app handles the market URI, a toast is shown instead; the dialog is
				// dismissed either way.
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "Activity not found.", Toast.LENGTH_SHORT).show();
				}
				mDialog.dismiss();
			}
		});

		mBtnRemindLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved, so the counts already met make the dialog appear again on the
				// next launch.
				mDialog.dismiss();
			}
		});

		mBtnNoThanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an editor the flag is not stored, and the prompt keeps returning.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}
}
