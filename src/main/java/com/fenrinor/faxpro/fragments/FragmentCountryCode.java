/*
 * Lets the user pick one country code from a searchable list and report it back. onViewCreated
 * builds the list from the array_country_code resource. Typing filters it by substring into a
 * separate list. Tapping a row makes it the only checked item and remembers its code. The
 * activity's Done view sends the remembered code to the OnCountryCodeListener set through
 * setOnSelectModeListener, then goes back; Done is shown while this fragment is resumed and hidden
 * on pause and when the view is destroyed.
 */
package com.fenrinor.faxpro.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.adapters.AreaCodeBaseAdapter;
import com.fenrinor.faxpro.pojo.AreaCodeVO;
import com.fenrinor.faxpro.utils.OnCountryCodeListener;
import com.fenrinor.faxpro.utils.Tags;

import java.util.ArrayList;

public class FragmentCountryCode extends BaseFragment {

	HomeActivity mHomeActivity;

	OnCountryCodeListener mOnCountryCodeListener;

	FragmentSendFax mFragmentSendFax;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHomeActivity = (HomeActivity) getActivity();
		mArrayListCodes = new ArrayList<AreaCodeVO>();
		mArrayListCodesSearch = new ArrayList<AreaCodeVO>();

		// This FragmentSendFax instance is created here and kept in mFragmentSendFax.
		mFragmentSendFax = new FragmentSendFax();

		Bundle mBundle = getArguments();
		if (mBundle != null) {
			mStringSelectedCountryCode = mBundle.getString(Tags.CountryCode);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_country_code, container, false);
	}

	ArrayList<AreaCodeVO> mArrayListCodes;
	AreaCodeBaseAdapter mAreaCodeBaseAdapter;
	ArrayList<AreaCodeVO> mArrayListCodesSearch;
	EditText mEditTextSearch;
	ListView mListViewCountryCode;
	String mStringCountryCode = "";
	String mStringSelectedCountryCode = "";

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getmActivity().getmMyTextViewTitle() != null) {
			getmActivity().getmMyTextViewTitle().setText(getString(R.string.title_countrycode));
		}

		if (getmActivity().getmImageViewBack() != null) {
			getmActivity().getmImageViewBack().setVisibility(View.VISIBLE);
		}

		if (getmActivity().getmTextViewCreditsPurchase() != null) {
			getmActivity().getmTextViewCreditsPurchase().setVisibility(View.GONE);
		}

		if (getmActivity().getmTextViewDone() != null) {
			getmActivity().getmTextViewDone().setVisibility(View.VISIBLE);
			getmActivity().getmTextViewDone().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Nothing is sent when no listener is set or no code has been chosen, but the
					// screen still closes.
					if (mOnCountryCodeListener != null && mStringCountryCode.length() > 0) {
						mOnCountryCodeListener.onCodeSelection(mStringCountryCode);
					}
					onBackPressed();
				}
			});
		}

		// A code passed in the arguments is what Done returns unless the user taps another row; it
		// does not set any row's check mark.
		if (!mStringSelectedCountryCode.equalsIgnoreCase("")) {
			mStringCountryCode = mStringSelectedCountryCode;
		}

		mEditTextSearch = (EditText) view.findViewById(R.id.fragment_country_code_edittext_searching);
		mListViewCountryCode = (ListView) view.findViewById(R.id.fragment_country_code_listview);

		mEditTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				// A fresh list is built on every edit, so the previous filter results are dropped.
				mArrayListCodesSearch = new ArrayList<AreaCodeVO>();

				// The query is upper-cased before the case-sensitive contains check, so typing
				// "us" matches an entry containing "US".
				String mEdtText = editable.toString().toUpperCase();

				for (int j = 0; j < mArrayListCodes.size(); j++) {
					if (mArrayListCodes.get(j).getAreacode().contains(mEdtText)) {
						mArrayListCodesSearch.add(mArrayListCodes.get(j));
					}
				}

				// An empty query goes back to the full list itself rather than to the filtered
				// copy.
				if (mEdtText.length() > 0) {
					mAreaCodeBaseAdapter = new AreaCodeBaseAdapter(mArrayListCodesSearch, getmActivity());
				} else {
					mAreaCodeBaseAdapter = new AreaCodeBaseAdapter(mArrayListCodes, getmActivity());
				}
				mListViewCountryCode.setAdapter(mAreaCodeBaseAdapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// The watcher is attached before this list is built, but it reads mArrayListCodes only
		// when text changes, and by then the field holds these resource entries.
		String[] countryCodes = getResources().getStringArray(R.array.array_country_code);
		mArrayListCodes = new ArrayList<AreaCodeVO>();

		for (String countryCode : countryCodes) {
			mArrayListCodes.add(new AreaCodeVO(countryCode));
		}

		mAreaCodeBaseAdapter = new AreaCodeBaseAdapter(mArrayListCodes, getActivity());
		mListViewCountryCode.setAdapter(mAreaCodeBaseAdapter);
		mListViewCountryCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				AreaCodeBaseAdapter adapter;

				adapter = (AreaCodeBaseAdapter) adapterView.getAdapter();

				// Here position indexes the shown adapter's list, which is the filtered one while
				// searching, so the code is taken from that list and not from mArrayListCodes.
				if (adapter.mArrayListAreaCode.size() > 0) {
					// Single choice: the clicked item is checked and every other item, shown or
					// hidden by the search, is unchecked.
					for (AreaCodeVO mAreaCodeVO : mArrayListCodes) {
						mAreaCodeVO.setCheck(false);
					}
					for (int j = 0; j < adapter.mArrayListAreaCode.size(); j++) {
						if (j == position) {
							adapter.mArrayListAreaCode.get(j).setCheck(true);
						} else {
							adapter.mArrayListAreaCode.get(j).setCheck(false);
						}
					}

					mStringCountryCode = adapter.mArrayListAreaCode.get(position).getAreacode();
				}

				// Redraws the rows so the single check mark moves to the tapped item.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Done lives on the activity, not in this layout, so it is hidden when this view goes
		// away.
		if (getmActivity().getmTextViewDone() != null) {
			getmActivity().getmTextViewDone().setVisibility(View.GONE);
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shown again when this screen comes back from under another one.
		if (getmActivity().getmTextViewDone() != null) {
			getmActivity().getmTextViewDone().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		// Hidden while another screen covers this one; onResume shows it again.
		if (getmActivity().getmTextViewDone() != null) {
			getmActivity().getmTextViewDone().setVisibility(View.GONE);
		}
		super.onPause();
	}

	public void setOnSelectModeListener(OnCountryCodeListener mOnCountryCodeListener) {
		this.mOnCountryCodeListener = mOnCountryCodeListener;
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard through BaseFragment first, then asks the activity to close this
		// screen.
		super.onBackPressed();
		getmActivity().finishFragmentOrActivity(null);
	}
}
