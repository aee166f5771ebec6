/*
 * Base for the app's fragments. It gives them the hosting BaseAppCompactActivity, plus a
 * CommonMethods and a PostParseGet built for that activity in onCreate. Subclasses should use the
 * two helper getters only after onCreate, since the helpers are null before it. onBackPressed here
 * only hides the keyboard for the focused view, so subclasses call super before their own back
 * handling.
 */
package com.fenrinor.faxpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.utils.BackPressed;
import com.fenrinor.faxpro.utils.CommonMethods;
import com.fenrinor.faxpro.webservices.PostParseGet;

public class BaseFragment extends Fragment implements View.OnClickListener, BackPressed {

	public static String POSITION = "POSITION";
	public static int mPageSelected = 0;
	private BaseAppCompactActivity mBaseAppCompactActivity;
	private CommonMethods mCommonMethods;
	private PostParseGet mPostParseGet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseAppCompactActivity = (BaseAppCompactActivity) getActivity();
		mCommonMethods = new CommonMethods(getmActivity());
		mPostParseGet = new PostParseGet(getmActivity());
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		mCommonMethods.hideKeyboard(getmActivity().getCurrentFocus());
	}

	/**
	 * Falls back to getActivity() when onCreate has not yet stored the activity; the cast assumes
	 * the host is a BaseAppCompactActivity.
	 */
	public BaseAppCompactActivity getmActivity() {
		if (mBaseAppCompactActivity == null) {
			mBaseAppCompactActivity = (BaseAppCompactActivity) getActivity();
		}
		return mBaseAppCompactActivity;
	}

	public static BaseFragment newInstance(int sectionNumber) {
		Bundle args = new Bundle();
		BaseFragment fragment = new BaseFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public CommonMethods getCommonMethods() {
		return mCommonMethods;
	}

	public PostParseGet getmPostParseGet() {
		return mPostParseGet;
	}

}
