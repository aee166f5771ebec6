/*
 * Collects a fax's recipient, subject, priority and cover-page choice, checks the stored credit
 * balance against the page count, and uploads the chosen file. onCreateView resolves the file path
 * from the arguments, fills the form from an earlier fax if one was passed, and starts CountPages
 * for PDFs. The send button reads the form into shared fields that the Send_Fax task then reads on
 * a background thread. On a successful reply the task deducts credits, reports the deduction
 * through FaxCredit, records the fax in the local database and starts SendFaxService. Page count,
 * priority flag and cover-page flag live in fields that all of these steps share, so their values
 * depend on the order in which the user and the tasks act.
 */
package com.fenrinor.faxpro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.itextpdf.text.pdf.PdfReader;
import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.SendFaxService;
import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.activities.InAppActivity;
import com.fenrinor.faxpro.database.DBHelper;
import com.fenrinor.faxpro.pojo.GetFaxIdVo;
import com.fenrinor.faxpro.pojo.GetFlagVo;
import com.fenrinor.faxpro.pojo.ParsebleAddDataVo;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.OnCountryCodeListener;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.webservices.FaxCredit;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FragmentSendFax extends BaseFragment {

    TextView mTextViewCountryCode, mTextViewTotalPage, mTextViewRequiredCredit, mTextViewBalance;

    EditText mEditTextConectNumber, mEditTextContectName,
            mEditTextSubject, mEditTextPriority;

    ImageView mImageViewOnOff;

    /**
     * Toggled by the on/off button together with mCoverPage, which carries the same choice to the
     * server as "1" or "0".
     */
    boolean Is_on = false;
    static final int PICK_CONTACT = 1;

    /**
     * Snapshot of Tags.CREDITS, taken before the balance check and taken again after a successful
     * send so that the new balance is computed from the latest value.
     */
    int Credit = 0;

    /**
     * Numbers found for the picked contact; it is cleared before each lookup, so numbers from an
     * earlier pick never carry over.
     */
    ArrayList<String> mArrayListContectNumber;
    CharSequence[] mCharSequencesContectNumber;

    String[] mPriority;
    /**
     * PriorityFlag starts at -1, which leaves the priority field blank and sends "-1" unless the
     * user or a stored fax sets it.
     */
    int PriorityFlag = -1, Status = 0;

    ContentValues mContentValues;

    DBHelper mDbHelper;

    /**
     * Set to 1 for files that are not PDFs, to the PDF page count by CountPages, or left at 0 when
     * the PDF cannot be read; the send path sends nothing while it is 0.
     */
    int TotalPages = 0;

    /**
     * mDate is formatted with this pattern once, when the view is created, so the sent and stored
     * time is when the screen opened, not when Send was pressed.
     */
    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm: a");

    PdfReader mPdfReader;

    /**
     * The full entry picked in the country list, such as "Name (44)", kept so the list can be
     * reopened on the same entry; mGetCountryCode holds only the "+44" part.
     */
    String mCountryCodeWithName = "", mCountryCodeWithNameDefault = "";

    /**
     * Working values for one send. Defaults apply when the form leaves them out: no cover page,
     * code "+1", subject "Untitled".
     */
    String mCoverPage = "0", mDate = "", mFileName = "", mFilePath = "", mFileType = "", mGetCountryCode = "+1", mReciverName = "",
            mReciverNumber = "", mSenderName = "", mSenderNumber = "", mSubject = "Untitled", mTextFilePath = "", strExtension = "",
            strFileName = "";

    InterstitialAd interstitial;

    ParsebleAddDataVo mParsebleAddData;
    GetFlagVo mGetFlagVo;
    GetFaxIdVo mGetFaxIdVO;
    // Shared Preferences
    SharedPreferences mSharedPreferences;

    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGetFlagVo = new GetFlagVo();
        mGetFaxIdVO = new GetFaxIdVo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_send_fax, container, false);

        // The header's back arrow is shown here and hidden again in onDestroyView.
        if (getmActivity().getmImageViewBack() != null) {
            getmActivity().getmImageViewBack().setVisibility(View.VISIBLE);
        }

        // A failure to create or open the database is only printed, so a later insert or update
        // can run against a helper whose database is not open.
        try {
            mDbHelper = new DBHelper(getmActivity());
            mDbHelper.createDataBase();
            mDbHelper.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTextViewCountryCode = (TextView) fragmentView.findViewById(R.id.fragment_send_fax_textview_country_code);
        mEditTextConectNumber = (EditText) fragmentView.findViewById(R.id.fragment_send_fax_edittext_contect_number);
        mEditTextContectName = (EditText) fragmentView.findViewById(R.id.fragment_send_fax_edittext_name);
        mEditTextSubject = (EditText) fragmentView.findViewById(R.id.fragment_send_fax_edittext_subject);
        mEditTextPriority = (EditText) fragmentView.findViewById(R.id.fragment_send_fax_edittext_priority);

        mTextViewTotalPage = (TextView) fragmentView.findViewById(R.id.fragment_send_fax_textview_total_page);
        mTextViewRequiredCredit = (TextView) fragmentView.findViewById(R.id.fragment_send_fax_textview_required_credit);
        mTextViewBalance = (TextView) fragmentView.findViewById(R.id.fragment_send_fax_textview_balance);

        mImageViewOnOff = (ImageView) fragmentView.findViewById(R.id.fragment_send_fax_imageview_on_off);

        mTextViewCountryCode.setOnClickListener(this);
        fragmentView.findViewById(R.id.fragment_send_fax_textview_open_contect).setOnClickListener(this);

        fragmentView.findViewById(R.id.fragment_send_fax_imageview_send_fax).setOnClickListener(this);

        mEditTextPriority.setOnClickListener(this);

        mImageViewOnOff.setOnClickListener(this);

        // Formatted once here and reused by Send_Fax for both the upload and the stored record.
        mDate = mSimpleDateFormat.format(new Date());

        mParsebleAddData = new ParsebleAddDataVo();

        mTextViewBalance.setText(String.valueOf(Tags.CREDITS));

        // Without arguments there is no file to send, so the screen closes at once.
        if (getArguments() == null) {
            onBackPressed();
            return fragmentView;
        }

        // A caller passes either a direct file path or a stored fax object; when the path is
        // absent, the path is rebuilt from the stored file name.
        mFilePath = getArguments().getString(getString(R.string.file_path));
        mParsebleAddData = getArguments().getParcelable(getString(R.string.parseble_object));

        strFileName = getArguments().getString("TextFileName");

        mPriority = getResources().getStringArray(R.array.priority);

        if (mFilePath == null) {

            // The extension is the text after the last dot, so "notes.txt" gives "txt".
            // strExtension is set only on this branch and stays "" when a direct path was passed.
            strExtension = mParsebleAddData.getFilename().substring(mParsebleAddData.getFilename().lastIndexOf(".") + 1,
                    mParsebleAddData.getFilename().length());

            System.out.println("File Extension :- " + strExtension);

            if (strExtension.equalsIgnoreCase("txt")) {
                // A text file is counted from a PDF copy in the hidden folder, named by
                // Tags.strFname, while mFilePath below still points at the original file in the
                // data folder.
                mTextFilePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.path_faxpro_hiddenpdf) + Tags.strFname;
            }

            mFilePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.path_faxpro_data) + mParsebleAddData.getFilename();
        }

        // The display name is everything after the last slash, so "/storage/x/report.pdf" gives
        // "report.pdf"; a path with no slash gives lastIndexOf -1 and keeps the whole string.
        mFileName = mFilePath.substring(mFilePath.lastIndexOf("/") + 1, mFilePath.length());

        // A name passed as "TextFileName" overrides the one taken from the path.
        if (strFileName != null) {

            mFileName = strFileName;
        }

        mArrayListContectNumber = new ArrayList<String>();

        mSharedPreferences = getActivity().getSharedPreferences(Tags.TAG_SHARED_PREFERENCE, Context.MODE_PRIVATE);

        mSenderName = mSharedPreferences.getString(Tags.TAG_SENDER_NAME, "");
        mSenderNumber = mSharedPreferences.getString(Tags.TAG_SENDER_NUMBER, "");

        // For text files the type comes from the hidden PDF copy, so they also take the PDF
        // page-counting branch below.
        if (strExtension.equalsIgnoreCase("txt")) {

            mFileType = mTextFilePath.substring(mTextFilePath.lastIndexOf(".") + 1, mTextFilePath.length());

        } else {
            mFileType = mFilePath.substring(mFilePath.lastIndexOf(".") + 1, mFilePath.length());
        }

        if (mFileType.equalsIgnoreCase("pdf")) {

            // Counting runs in the background; until it finishes, the page and credit fields stay
            // empty and TotalPages stays 0.
            new CountPages(getmActivity(), true).execute();

        } else {
            // Any file that is not a PDF is charged as exactly one page.
            TotalPages = 1;

            mTextViewTotalPage.setText(String.valueOf(TotalPages));
            mTextViewRequiredCredit.setText(String.valueOf(TotalPages));
        }

        if (mParsebleAddData != null) {

            mEditTextConectNumber.setText(mParsebleAddData.getReceiver_faxno());
            mEditTextContectName.setText(mParsebleAddData.getReceiver_name());
            mEditTextSubject.setText(mParsebleAddData.getSubject());

            // The stored flag is sent again. A negative flag leaves the priority field blank;
            // zero or more shows mPriority[flag + 1], as the priority list stores which - 1.
            PriorityFlag = Integer.parseInt(mParsebleAddData.getFlag());
            if (PriorityFlag >= 0) {
                mEditTextPriority.setText(mPriority[PriorityFlag + 1]);
            }
        }

        // Shows the default or last chosen dialling code; after a country is picked and this
        // fragment comes back, the field is set again here.
        mTextViewCountryCode.setText(mGetCountryCode);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the balance each time the fragment returns to the front, so a top-up made on
        // the recharge screen opened by the send button shows here; the null check covers a resume
        // that comes before any view was created.
        if (mTextViewBalance != null) {
            mTextViewBalance.setText(String.valueOf(Tags.CREDITS));
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.fragment_send_fax_textview_country_code:
                FragmentCountryCode mFragmentCountryCode = new FragmentCountryCode();
                mFragmentCountryCode.setOnSelectModeListener(new OnCountryCodeListener() {

                    @Override
                    public void onCodeSelection(String countryCode) {
                        // Only entries with both brackets are used; "Name (44)" yields "+44" from
                        // the text between the last "(" and the last ")". Other strings leave the
                        // previous code unchanged.
                        if (countryCode.contains("(") && countryCode.contains(")")) {

                            mCountryCodeWithName = countryCode;

                            mGetCountryCode = "+" + countryCode.substring(countryCode.lastIndexOf("(") + 1,
                                    countryCode.lastIndexOf(")"));

                            mTextViewCountryCode.setText(mGetCountryCode);
                        }
                    }
                });

                Bundle mBundle = new Bundle();

                // The list opens on the default entry until the user has chosen a different one.
                if (mCountryCodeWithName.equalsIgnoreCase("")
                        || mCountryCodeWithName.equalsIgnoreCase(mCountryCodeWithNameDefault)) {

                    mBundle.putString(Tags.CountryCode, mCountryCodeWithNameDefault);

                } else {
                    mBundle.putString(Tags.CountryCode, mCountryCodeWithName);

                }
                mFragmentCountryCode.setArguments(mBundle);
                getmActivity().replaceFragment(mFragmentCountryCode, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                break;

            case R.id.fragment_send_fax_textview_open_contect:
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // The picked contact comes back in onActivityResult under PICK_CONTACT.
                startActivityForResult(intent, PICK_CONTACT);
                break;
            case R.id.fragment_send_fax_imageview_on_off:// onoff button
                if (!Is_on) {
                    mImageViewOnOff.setImageResource(R.drawable.on_btn);
                    Is_on = true;
                    mCoverPage = "1";
                } else {
                    mImageViewOnOff.setImageResource(R.drawable.off_btn);
                    Is_on = false;
                    mCoverPage = "0";
                }
                break;
            case R.id.fragment_send_fax_edittext_priority:
                new AlertDialog.Builder(getActivity()).setTitle(R.string.select_priority)
                        .setItems(mPriority, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                mEditTextPriority.setText(mPriority[which]);

                                // The list's first item maps to -1, so item 0 gives -1 and item 2
                                // gives 1; this is the value sent and stored.
                                PriorityFlag = which - 1;
                            }
                        }).create().show();
                break;
            case R.id.fragment_send_fax_imageview_send_fax:
                // The balance is checked against the TotalPages already counted; TotalPages is
                // then read back from the page field, which CountPages or onCreateView filled with
                // the same number.
                Credit = Tags.CREDITS;

                if (Credit >= TotalPages) {

                    // An empty name field keeps the earlier mReciverName, which is "" until a name
                    // has been entered once.
                    if (mEditTextContectName.getText().toString().trim().length() > 0) {

                        mReciverName = mEditTextContectName.getText().toString().trim();
                    }

                    if (mTextViewTotalPage.getText().length() > 0) {
                        TotalPages = Integer.parseInt(mTextViewTotalPage.getText().toString().trim());
                    }

                    // An empty subject becomes "Untitled" when a cover page is on; with it off,
                    // mSubject keeps its earlier value, which starts as "Untitled".
                    if (mEditTextSubject.getText().toString().trim().length() > 0) {

                        mSubject = mEditTextSubject.getText().toString().trim();

                    } else if (Is_on) {

                        mSubject = "Untitled";
                    }

                    mReciverNumber = mEditTextConectNumber.getText().toString().trim();

                    // Only a non-empty number is sent; the dialling code is prefixed later, inside
                    // Send_Fax.
                    if (mReciverNumber.length() > 0) {

                        if (getmPostParseGet().checkInternetConnection()) {

                            // A page count of zero means the file could not be read, so it is not sent.
                            if(TotalPages >0)
                            {
                                new Send_Fax(getmActivity(), true).execute();

                            }else
                            {
                                getmActivity().showToast("Not valid file pdf.");
                            }

                        } else {

                            getmActivity().showToast(getString(R.string.no_internet_connection));
                        }
                    } else {

                        getCommonMethods().showAlertDialog(R.string.faxnumber_title, R.string.faxnumber_validation);
                    }
                } else {

                    // Without enough credits the user is offered the purchase screen; the fax is
                    // not sent, and pressing Send again repeats the check.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.recharge_attention))
                            .setMessage(getString(R.string.alert_title_checkbal))
                            .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent mIntent = new Intent(getActivity(), InAppActivity.class);

                                    startActivity(mIntent);
                                }
                            }).setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    ContentResolver mContentResolver = getActivity().getContentResolver();

                    // The contact row gives the id, the display name and whether any phone number
                    // exists; the numbers themselves come from a second query on the phone table
                    // keyed by that id.
                    Uri contactData = data.getData();
                    Cursor mCursor = getActivity().managedQuery(contactData, null, null, null, null);

                    if (mCursor.moveToFirst()) {
                        String id = mCursor.getString(mCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String name = mCursor.getString(mCursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        mEditTextContectName.setText(name);

                        String hasNumber = mCursor.getString(mCursor
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // HAS_PHONE_NUMBER is read as a string and parsed; a contact with none
                        // leaves the number field unchanged and shows no message.
                        if (Integer.parseInt(hasNumber) > 0) {

                            Cursor pCur = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                            mArrayListContectNumber.clear();

                            if (pCur != null) {
                                while (pCur.moveToNext()) {
                                    String phone = pCur.getString(pCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    // Empty number strings are skipped, so they do not count when
                                    // deciding between the list, the direct fill and the not-found
                                    // message.
                                    if (!phone.equalsIgnoreCase("")) {
                                        mArrayListContectNumber.add(phone);
                                    }
                                }

                                pCur.close();
                            }
                            // Several numbers open a chooser, a single one is filled in directly,
                            // and none that are non-empty shows a toast.
                            if (mArrayListContectNumber.size() > 0) {
                                if (mArrayListContectNumber.size() > 1) {

                                    mCharSequencesContectNumber = new CharSequence[mArrayListContectNumber.size()];

                                    for (int i = 0; i < mArrayListContectNumber.size(); i++) {
                                        mCharSequencesContectNumber[i] = mArrayListContectNumber.get(i);
                                    }

                                    new AlertDialog.Builder(getActivity()).setTitle(R.string.choose_number)
                                            .setItems(mCharSequencesContectNumber, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    mEditTextConectNumber.setText(mCharSequencesContectNumber[which]);
                                                }
                                            }).create().show();
                                } else {
                                    mEditTextConectNumber.setText(mArrayListContectNumber.get(0));
                                }
                            } else {
                                getmActivity().showToast("Number not found..");
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the base handling first, then asks the host to finish this fragment or the
        // activity.
        super.onBackPressed();

        getmActivity().finishFragmentOrActivity(null);
    }

    @Override
    public void onDestroyView() {
        // Restores the host header this screen changed: hides the back arrow, shows the
        // credit-purchase view and resets the title to the faxes list.
        super.onDestroyView();

        if (getmActivity().getmImageViewBack() != null) {
            getmActivity().getmImageViewBack().setVisibility(View.GONE);
        }

        if (getmActivity().getmTextViewCreditsPurchase() != null) {
            getmActivity().getmTextViewCreditsPurchase().setVisibility(View.VISIBLE);
        }

        if (getmActivity().getmMyTextViewTitle() != null) {
            getmActivity().getmMyTextViewTitle().setText(getString(R.string.lbl_title_myfaxes));
        }
    }

    /**
     * Uploads the fax built from the fragment's fields; the fields are read when the task runs, so
     * they hold what onClick left in them.
     */
    public class Send_Fax extends CustomAsyncTask<Void, Void, Void> {

        public Send_Fax(BaseAppCompactActivity mContext, boolean showProgress) {
            super(Send_Fax.class.getSimpleName(), mContext, showProgress);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // The dialling code and the number are joined with no separator, so "+1" and
                // "5551234" are sent as "+15551234". If the call throws, mGetFlagVo keeps its
                // previous object.
                mGetFlagVo = (GetFlagVo) getmPostParseGet().send_fax(mCoverPage, mSenderNumber, mSenderName, mSubject,
                        mDate, String.valueOf(PriorityFlag), String.valueOf(TotalPages), mFilePath,
                        mGetCountryCode + mReciverNumber,
                        mGetFlagVo);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Network and other errors are checked before the reply is read, so a failed call
            // never reaches the deduction or the database write.
            if (getmPostParseGet().isNetError) {

                Toast.makeText(getActivity(), getString(R.string.network_alert_title), Toast.LENGTH_SHORT).show();

            } else if (getmPostParseGet().isOtherError) {

                Toast.makeText(getActivity(), "Other error.", Toast.LENGTH_SHORT).show();

            } else if (mGetFlagVo != null && mGetFlagVo.getSuccess().equalsIgnoreCase("true")) {

                System.out.println(".....Success....." + mGetFlagVo.getSuccess());
                System.out.println(".....FaxId......." + mGetFlagVo.getFaxId());
                System.out.println(".....Message......." + mGetFlagVo.getMessage());

                if (Boolean.valueOf(mGetFlagVo.getSuccess())) {

                    getCommonMethods().showAlertDialog(getmActivity().getmMyTextViewTitle().getText().toString(),
                            getString(R.string.alert_title_delivery_success));


                    // Credits are taken from the current static balance, not from the earlier
                    // snapshot; with 10 credits and 3 pages the balance becomes 7, and 3 is passed
                    // to FaxCredit with the stored user id.
                    Credit = Tags.CREDITS;
                    Credit = Credit - TotalPages;

                    System.out.println("Credits..." + Credit);

                    Tags.CREDITS = Credit;

                    FaxCredit mFaxCredit = new FaxCredit("Send_Fax async", getmActivity(), false);

                    SharedPreferences sharedPreferenceslogin = getmActivity().getSharedPreferences(Tags.PREFS_NAME_CHECK_LOGIN, Context.MODE_APPEND);

                    String mUserId = sharedPreferenceslogin.getString(Tags.UserId, "");

                    mFaxCredit.execute(mUserId, String.valueOf(TotalPages), Tags.CreditTypeUpdate);

                } else {
                    getCommonMethods().showAlertDialog(getmActivity().getmMyTextViewTitle().getText().toString(),
                            getString(R.string.alert_title_delivery_fail));
                }

                // A sender without a stored name is recorded under its number.
                if (mSenderName.equalsIgnoreCase("")) {

                    mSenderName = mSenderNumber;
                }

                mContentValues = new ContentValues();

                mContentValues.put(DBHelper.mFieldFax_Id, mGetFlagVo.getFaxId());
                mContentValues.put(DBHelper.mFieldSender_Name, mSenderName);
                mContentValues.put(DBHelper.mFieldReceiver_Name, mReciverName);
                mContentValues.put(DBHelper.mFieldFile_Name, mFileName);
                mContentValues.put(DBHelper.mFieldSubject, mSubject);
                mContentValues.put(DBHelper.mFieldSender_FaxNo, mSenderNumber);
                mContentValues.put(DBHelper.mFieldReceiver_FaxNo, mReciverNumber);
                mContentValues.put(DBHelper.mFieldFlag, PriorityFlag);
                mContentValues.put(DBHelper.mFieldDate, mDate);
                // The row is saved as queued (queue 1) with status 0, and the page count is taken
                // from the page field rather than from TotalPages.
                mContentValues.put(DBHelper.mFieldqueue, 1);
                mContentValues.put(DBHelper.mFieldStatus, 0);

                mContentValues.put(DBHelper.mFieldTotal_Pages, mTextViewTotalPage.getText().toString().trim());

                // When the fax was opened from a detail screen, the row found by the earlier fax
                // id is updated, replacing that id with the new one; otherwise a new row is
                // inserted.
                if (Tags.IsFromDetail) {
                    if (mParsebleAddData != null) {
                        mDbHelper.updateRecord(DBHelper.mTableFax_Master, mContentValues,
                                DBHelper.mFieldFax_Id + "=?", new String[]{mParsebleAddData.getFax_id()});
                    }
                } else {
                    mDbHelper.insertRecord(DBHelper.mTableFax_Master, mContentValues);
                }
                // The service follows the queued fax until the server reports it delivered.
                getmActivity().startService(new Intent(getmActivity(), SendFaxService.class));

                // The screen closes only after a successful send; the error branches leave the
                // form open for another try.
                getmActivity().onBackPressed();

            } else if (mGetFlagVo != null && mGetFlagVo.getMessage().length() > 0) {
                getCommonMethods().showAlertDialog(R.string.lbl_title_sendfax, mGetFlagVo.getMessage());
            } else {
                getCommonMethods().showAlertDialog(R.string.lbl_title_sendfax, R.string.alert_server_not_responding);
            }
        }
    }

    /**
     * Reads the page count of the PDF, or of the hidden PDF copy of a text file, and writes it
     * into both the page and the required-credit fields.
     */
    public class CountPages extends CustomAsyncTask<Void, Void, Void> {

        public CountPages(BaseAppCompactActivity mContext, boolean showProgress) {
            super(CountPages.class.getSimpleName(), mContext, showProgress);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                if (strExtension.equalsIgnoreCase("txt")) {

                    mPdfReader = new PdfReader(mTextFilePath);

                } else {

                    mPdfReader = new PdfReader(mFilePath);
                }

                // On an IOException TotalPages keeps its value, 0 on first use, which blocks
                // sending and shows 0 as the page count.
                TotalPages = mPdfReader.getNumberOfPages();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mTextViewTotalPage.setText(String.valueOf(TotalPages));
            mTextViewRequiredCredit.setText(String.valueOf(TotalPages));
        }
    }

    /**
     * Loads an interstitial ad only when online and asked to; displayAd is called both at once and
     * again when loading finishes, and shows the ad only once it has loaded.
     */
    public void setAdd(boolean show) {

        if (getmPostParseGet().checkInternetConnection() && show) {
            interstitial = new InterstitialAd(getmActivity());

            interstitial.setAdUnitId(getString(R.string.key_admob_banner_footer));

            AdRequest.Builder builder = new AdRequest.Builder();
            // Requests from the emulator are marked as test traffic.
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();

                    adView.setVisibility(View.VISIBLE);

                    displayAd();
                }
            });

            interstitial.loadAd(builder.build());

            displayAd();

        } else {
            adView.setVisibility(View.GONE);
        }
    }

    public void displayAd() {

        // Shows the ad only once it has loaded and while this fragment is visible, so the early
        // call from setAdd does nothing until the load finishes.
        if (interstitial.isLoaded() && isVisible()) {

            interstitial.show();
        }
    }

    /**
     * Converts a fax id string to a number, treating an empty string as 0: "" gives 0 and "42"
     * gives 42; text that is not a number throws NumberFormatException.
     */
    public int getFaxId(String faxId) {

        return faxId.length() > 0 ? Integer.parseInt(faxId) : 0;
    }
}
