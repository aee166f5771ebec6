/*
 * Lists languages from two parallel string-array resources. When a row is tapped, it switches the
 * app locale to that row's code and restarts the home screen so text loads in the new language.
 * onCreateView pairs each display name with the code at the same index into LanguageVO items, and
 * the inner adapter reads that shared list for its count, items and rows. While the view exists
 * the host's title shows the language label, and onDestroyView restores the settings title.
 */
package com.fenrinor.faxpro.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.pojo.LanguageVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/***
 * This class used for apply language.
 */
public class FragmentLanguage extends BaseFragment {
    /**
     * UI References
     */
    private ListView mListViewLanguage;
    /**
     * Variable Declaration
     */
    private List<LanguageVO> mArrayListLanguageVOs;
    /**
     * Made for each inflated row and read back from the row's tag in getView, so it refers to the
     * row being bound.
     */
    private LanguageAdapter.ViewHolder mViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the list a value before any view exists; onCreateView replaces it with the filled
        // list.
        mArrayListLanguageVOs = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_language_selection, container, false);
        getmActivity().getmMyTextViewTitle().setText(getString(R.string.lbl_language));
        mListViewLanguage = (ListView) view.findViewById(R.id.fragment_language_selection_listview);
        // Both arrays are read by the same index, so language_code needs at least as many entries
        // as language_selection; for example, three names need codes at 0, 1 and 2, or the loop
        // throws ArrayIndexOutOfBoundsException.
        String[] language = getResources().getStringArray(R.array.language_selection);
        String[] languageCode = getResources().getStringArray(R.array.language_code);
        // Rebuilt on each view creation so coming back to this fragment does not add the languages
        // a second time.
        mArrayListLanguageVOs = new ArrayList<>();
        for (int i = 0; i < language.length; i++) {
            mArrayListLanguageVOs.add(new LanguageVO(false, languageCode[i], language[i]));
        }
        mListViewLanguage.setAdapter(new LanguageAdapter());
        mListViewLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position maps straight to the list index because the adapter shows
                // items in list order with no header.
                updateLanguage(mArrayListLanguageVOs.get(i).getmLanguageCode());
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getmActivity().getmMyTextViewTitle().setText(getString(R.string.lbl_title_settings));
    }

    /**
     * This method call to set application language.
     *
     * @param languageCode The language code of the selected language
     */
    public void updateLanguage(String languageCode) {
        // Locale.setDefault affects locale-dependent formatting across the process, while the
        // Configuration given to the activity's resources decides which translated strings load.
        Locale mLocale = new Locale(languageCode);
        // Set the default locale
        Locale.setDefault(mLocale);
        Configuration mConfiguration = new Configuration();
        mConfiguration.locale = mLocale;
        getActivity().getResources().updateConfiguration(mConfiguration, getActivity().getResources().getDisplayMetrics());
        // Finishing this activity and starting HomeActivity afresh makes the screens inflate again
        // with strings from the new locale; open screens would otherwise keep their old text.
        getActivity().finish();
        startActivity(new Intent(getActivity(), HomeActivity.class));  // Restart the main activity
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getmActivity().finishFragmentOrActivity(null);
    }

    /**
     * This class extends BaseAdapter. It is use to set the data on list view.
     */
    public class LanguageAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public LanguageAdapter() {
            mLayoutInflater = getmActivity().getLayoutInflater();
        }

        /**
         * Inflates the row view and binds the language name and check image through the ViewHolder.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A row is inflated only when the ListView has no recycled view to pass in; a recycled
            // row carries its holder in its tag, so the findViewById lookups run once per inflated
            // row.
            if (v == null) {
                mViewHolder = new ViewHolder();
                v = mLayoutInflater.inflate(R.layout.row_area_code, null);
                mViewHolder.mTextViewLanguageName = (TextView) v.findViewById(R.id.row_area_code_textview_areacode);
                mViewHolder.mImageViewCheck = (ImageView) v.findViewById(R.id.row_area_code_checked_imageview);
                v.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) v.getTag();
            }
            mViewHolder.mTextViewLanguageName.setText(mArrayListLanguageVOs.get(position).getmLanguageName());
            // Odd positions get cell_bg_2 and even ones cell_bg_1, giving stripes; the background
            // is set on every bind because a recycled row keeps its earlier one.
            if (position % 2 != 0)
                v.setBackgroundResource(R.drawable.cell_bg_2);
            else
                v.setBackgroundResource(R.drawable.cell_bg_1);

            // Both branches set visibility so a recycled row never shows a stale check; INVISIBLE
            // keeps the image's space so names stay aligned.
            if (mArrayListLanguageVOs.get(position).isCheck()) {
                mViewHolder.mImageViewCheck.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.mImageViewCheck.setVisibility(View.INVISIBLE);
            }

            return v;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mArrayListLanguageVOs.get(position);
        }

        @Override
        public int getCount() {
            return mArrayListLanguageVOs.size();
        }

        /**
         * This class is used for bind values with its UI references
         */
        public class ViewHolder {
            /**
             * UI References
             */
            TextView mTextViewLanguageName;
            ImageView mImageViewCheck;
        }
    }

}
