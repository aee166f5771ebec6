/*
 * Shows the stored record of one sent fax and lets the user open its document or send it again.
 * onCreate opens the database, then getData loads the row whose fax id equals Tags.mStringFaxId
 * into mParsebleAddData, and onCreateView copies that record into the labels and works out the
 * document's file and extension. Clicks read that same shared state: the extension picks a PDF
 * viewer activity, a text viewer activity or an in-app image fragment. Resend either hands the
 * record straight to FragmentSendFax or, for text files, first loads the file's text through the
 * host activity in a background task.
 */
package com.fenrinor.faxpro.fragments;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.activities.NewTextFileActivity;
import com.fenrinor.faxpro.database.DBHelper;
import com.fenrinor.faxpro.database.DataHolder;
import com.fenrinor.faxpro.pdfview.ChooseFileActivity;
import com.fenrinor.faxpro.pojo.ParsebleAddDataVo;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.Tags;

import java.io.File;

public class FragmentDetail extends BaseFragment implements View.OnClickListener {
    /**
     * Database helper opened once per fragment instance; getData queries it on every view creation
     * and again on every resume.
     */
    private DBHelper mDbHelper;
    /**
     * mStringRootPath is external storage joined to the app's data folder string; both fields are
     * set in onCreateView and read later by onClick and the background task.
     */
    private String mStringRootPath = "", mFileExtension = "";
    /**
     * Record shown on screen and handed on when resending; getData replaces it with a new object
     * for each row it finds.
     */
    private ParsebleAddDataVo mParsebleAddData;
    private DataHolder mDataHolder;
    /**
     * Document path built by joining the root path and the stored file name with no separator
     * added.
     */
    private File mViewerFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = new DBHelper(getActivity());
        mDataHolder = new DataHolder();

        // Errors from creating or opening the database are printed and swallowed, so the fragment
        // carries on either way.
        try {
            mDbHelper.createDataBase();
            mDbHelper.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_detail, container, false);
        // Starts from an empty record; if getData finds no matching row, this empty record is what
        // the labels show.
        mParsebleAddData = new ParsebleAddDataVo();

        // The back arrow belongs to the host activity's toolbar and may be absent, hence the null
        // check.
        if (getmActivity().getmImageViewBack() != null) {
            getmActivity().getmImageViewBack().setVisibility(View.VISIBLE);
        }

        // The record must be loaded before the labels and the document path below are built from
        // it.
        getData();
        mStringRootPath = Environment.getExternalStorageDirectory().toString() + getString(R.string.path_faxpro_data);
        ImageView mImageViewStatus = (ImageView) fragmentView.findViewById(R.id.fragment_detail_imageview_status);
        TextView mTextViewStatus = (TextView) fragmentView.findViewById(R.id.fragment_detail_textview_status);
        TextView mTextViewRecipient = (TextView) fragmentView.findViewById(R.id.fragment_detail_textview_recipient);
        mTextViewRecipient.setText(mParsebleAddData.getReceiver_name());
        TextView mTextViewReceiver_FaxNo = (TextView) fragmentView.findViewById(R.id.fragment_detail_textview_recipient_fax_no);
        mTextViewReceiver_FaxNo.setText(mParsebleAddData.getReceiver_faxno());
        TextView mTextViewSubject = (TextView) fragmentView.findViewById(R.id.fragment_detail_textview_subject);
        mTextViewSubject.setText(mParsebleAddData.getSubject());
        TextView mTextViewNoOfPages = (TextView) fragmentView.findViewById(R.id.fragment_detail_textview_no_pages);
        mTextViewNoOfPages.setText(mParsebleAddData.getTotalpages());
        TextView mTextViewDate = (TextView) fragmentView.findViewById(R.id.fragment_detail_textview_date);
        mTextViewDate.setText(mParsebleAddData.getDate());

        // Only the status string "1", in any case, counts as sent; every other value shows the
        // failure icon and text.
        if (mParsebleAddData.getStatus().equalsIgnoreCase("1")) {
            mImageViewStatus.setImageResource(R.drawable.sent_success);
            mTextViewStatus.setText(R.string.lbl_title_status_success);
        } else {
            mImageViewStatus.setImageResource(R.drawable.send_failed);
            mTextViewStatus.setText(R.string.lbl_title_status_fail);
        }

        fragmentView.findViewById(R.id.fragment_detail_imageview_view_document).setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_detail_imageview_resend).setOnClickListener(this);

        // Existence is checked on each click rather than here, so a file removed after the view is
        // built is still caught.
        mViewerFile = new File(mStringRootPath + mParsebleAddData.getFilename());
        // The extension is everything after the last dot. "a.b.pdf" gives "pdf". A name with no
        // dot gives lastIndexOf -1, so the whole name is used.
        mFileExtension = mParsebleAddData.getFilename().substring(mParsebleAddData.getFilename().lastIndexOf(".") + 1, mParsebleAddData.getFilename().length());
        return fragmentView;
    }

    @Override
    public void onClick(View mView) {
        Intent mIntent;

        switch (mView.getId()) {
            // The extension picks the viewer case-insensitively: "scan.PDF" opens as a PDF,
            // "notes.txt" opens as text, and any other extension, such as "jpg", is shown as an
            // image.
            case R.id.fragment_detail_imageview_view_document:
                if (mViewerFile.exists()) {
                    if (mFileExtension.equalsIgnoreCase("pdf")) {
                        mIntent = new Intent(getActivity(), ChooseFileActivity.class);
                        // The section name is a fixed string, and only the bare file name is
                        // passed, not mStringRootPath joined to it.
                        mIntent.putExtra(getString(R.string.intent_sectiontName), "Hello");
                        mIntent.putExtra(getString(R.string.intent_FileName), mParsebleAddData.getFilename());
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The toolbar title switches to the file name before the viewer opens.
                        getmActivity().getmMyTextViewTitle().setText(mParsebleAddData.getFilename());
                        startActivity(mIntent);
                    } else if (mFileExtension.equalsIgnoreCase("txt")) {
                        mIntent = new Intent(getActivity(), NewTextFileActivity.class);
                        mIntent.putExtra(Tags.TextFileOption, Tags.TextFileView);
                        // The text viewer also receives only the file name, with Tags.TextFileView
                        // as its option.
                        mIntent.putExtra(Tags.TextFilePath, mParsebleAddData.getFilename());
                        startActivity(mIntent);
                    } else {
                        FragmentImageView mFragmentImageView = new FragmentImageView();
                        Bundle mBundles = new Bundle();
                        // Unlike the two activities, the image fragment gets the full path, and
                        // the name_detail marker makes FragmentImageView restore the fax detail
                        // title when its view is destroyed.
                        mBundles.putString(getString(R.string.image_path), mStringRootPath + mParsebleAddData.getFilename());
                        mBundles.putString(getString(R.string.fragment_name), getString(R.string.name_detail));
                        mFragmentImageView.setArguments(mBundles);
                        getmActivity().replaceFragment(mFragmentImageView, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        getmActivity().getmMyTextViewTitle().setText(mParsebleAddData.getFilename());
                    }
                } else {
                    getCommonMethods().showAlertDialog(R.string.recharge_attention, R.string.msg_file_not_exists);
                }
                break;

            case R.id.fragment_detail_imageview_resend:
                // Resend also requires the document to still exist.
                if (mViewerFile.exists()) {
                    if (mFileExtension.equalsIgnoreCase("txt")) {
                        // Text files need their content loaded first, so the hand-off to
                        // FragmentSendFax waits for BackGround's onPostExecute.
                        new BackGround(getmActivity(), true).execute();
                    } else {
                        // Tags.IsFromDetail is a shared static flag set before the send screen is
                        // created, and the parcelable record carries this fax's details to it.
                        Tags.IsFromDetail = true;
                        Bundle mBundle = new Bundle();
                        FragmentSendFax mFragmentSendFax = new FragmentSendFax();
                        mBundle.putParcelable(getString(R.string.parseble_object), mParsebleAddData);
                        mFragmentSendFax.setArguments(mBundle);
                        // finishFragment runs before the send fragment is pushed, the same order
                        // the background task uses.
                        getmActivity().finishFragment();
                        getmActivity().replaceFragment(mFragmentSendFax, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }
                } else {
                    getCommonMethods().showAlertDialog(R.string.recharge_attention, R.string.msg_file_not_exists);
                }
                break;
        }
    }

    /**
     * Loads the text document through HomeActivity with a progress indicator, then opens
     * FragmentSendFax exactly as the non-text resend path does.
     */
    class BackGround extends CustomAsyncTask<Void, Void, Void> {
        public BackGround(BaseAppCompactActivity mContext, boolean showProgress) {
            super(BackGround.class.getSimpleName(), mContext, showProgress);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ((HomeActivity) getmActivity()).getTextFileData(mStringRootPath + mParsebleAddData.getFilename(), getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Tags.IsFromDetail = true;
            Bundle mBundle = new Bundle();
            FragmentSendFax mFragmentSendFax = new FragmentSendFax();
            mBundle.putParcelable(getString(R.string.parseble_object), mParsebleAddData);
            mFragmentSendFax.setArguments(mBundle);
            getmActivity().finishFragment();
            getmActivity().replaceFragment(mFragmentSendFax, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the record on resume; only mParsebleAddData is replaced, and the labels keep
        // what onCreateView set.
        getData();
    }

    public void getData() {
        // Selects fax master rows whose fax id equals Tags.mStringFaxId, passed as a bound
        // argument rather than pasted into the selection.
        Cursor mCursor = mDbHelper.onQueryGetCursor(mDbHelper.mTableFax_Master, mDbHelper.mColumnsAnswer_Master, mDbHelper.mFieldFax_Id + "=?", new String[]{Tags.mStringFaxId}, null, null, null);

        if (mCursor != null) {
            // read copies the cursor's rows into the holder, where each row is looked up below by
            // column field name.
            mDataHolder = mDbHelper.read(mCursor);

            if (mCursor.getCount() > 0) {
                // A new record is built for every row, so with several matching rows the last one
                // wins; with none, mParsebleAddData keeps its previous value.
                for (int i = 0; i < mCursor.getCount(); i++) {
                    mParsebleAddData = new ParsebleAddDataVo();
                    mParsebleAddData.setFax_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldFax_Id));
                    mParsebleAddData.setFilename(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldFile_Name));
                    mParsebleAddData.setSender_name(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldSender_Name));
                    mParsebleAddData.setSender_faxno(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldSender_FaxNo));
                    mParsebleAddData.setReceiver_name(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldReceiver_Name));
                    mParsebleAddData.setReceiver_faxno(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldReceiver_FaxNo));
                    mParsebleAddData.setDate(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldDate));
                    mParsebleAddData.setFlag(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldFlag));
                    mParsebleAddData.setStatus(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldStatus));
                    mParsebleAddData.setSubject(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldSubject));
                    mParsebleAddData.setTotalpages(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldTotal_Pages));
                }
            }
            // The cursor is closed once its rows are copied, and after that only the holder is
            // read.
            mCursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getmActivity().finishFragmentOrActivity(null);
    }
}
