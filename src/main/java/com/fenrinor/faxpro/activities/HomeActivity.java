/*
 * Runs the home screen, which shows either fax records from the local database or the files in the
 * app's external data folder in one list, and turns every send, view, delete or import choice into
 * a fragment or another activity. Loading faxes also sends the ids of still-queued faxes to the
 * server through FaxConfirmation, which writes the returned statuses back and refunds failed pages
 * through updateFaxCredits. Photos, gallery picks and text files become a JPEG or an iText PDF
 * before FragmentSendFax receives their path. Is_FromMyFile selects the list and its menus, and
 * the back stack count decides what Back does.
 */
package com.fenrinor.faxpro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.fenrinor.faxpro.MyMultiDexApplication;
import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.database.DBHelper;
import com.fenrinor.faxpro.database.DataHolder;
import com.fenrinor.faxpro.fragments.FragmentDetail;
import com.fenrinor.faxpro.fragments.FragmentImageView;
import com.fenrinor.faxpro.fragments.FragmentSendFax;
import com.fenrinor.faxpro.fragments.FragmentSetting;
import com.fenrinor.faxpro.pdfview.ChooseFileActivity;
import com.fenrinor.faxpro.pojo.CancelSendFaxVO;
import com.fenrinor.faxpro.pojo.ListItemVo;
import com.fenrinor.faxpro.pojo.ParsebleAddDataVo;
import com.fenrinor.faxpro.pojo.PhotoGalleryVO;
import com.fenrinor.faxpro.pojo.SendFaxCheckStatusVO;
import com.fenrinor.faxpro.utils.AppRater;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.OnCountryCodeListener;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.views.MyTextViewTitle;
import com.fenrinor.faxpro.webservices.FaxCredit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Both list modes share one ListView, and its adapter is swapped between Adpater_FaxData and
 * Adpater_ListData. Every click registered here goes through the single onClick switch on view id.
 */
public class HomeActivity extends BaseAppCompactActivity implements
        View.OnClickListener {
    private LinearLayout mLinearLayoutMain;
    private ListView mListView;
    /**
     * Files listed under My Files, rebuilt on each showMyFilesFromSdCard call; list view positions
     * index straight into it, so it has to match the rows the adapter shows.
     */
    public ArrayList<ListItemVo> mArrayList;
    private Adpater_ListData mAdpater_ListData;
    private ImageView mImageViewSetting, mImageViewMyFaxes, mImageViewMyFiles;

    private TextView mTextViewDataMsg, mTvImportPdf, mTvCredits;

    private String mRootPath;
    private Intent mIntent;
    private AlertDialog mAlertDialog;

    private boolean isSDPresent, isMyFilesVisible;
    /**
     * Every fax row from the database in query order; row taps, deletes and cancels all use the
     * list view position as the index into it.
     */
    private ArrayList<ParsebleAddDataVo> mListFaxData;
    /**
     * Only the rows whose queue column is "1"; FaxConfirmation matches server results against this
     * list before copying them into mListFaxData.
     */
    private ArrayList<ParsebleAddDataVo> mListFaxDataQueue;
    /**
     * Gallery pictures returned by PhotoGalleryActivity; the CREATE_PDF background task reads it,
     * so it must be set before that task starts.
     */
    private ArrayList<PhotoGalleryVO> mArrayListNewImage;
    private Button mButtonDelete;
    /**
     * Formats each file's last-modified time in My Files rows as abbreviated month, two-digit day
     * and four-digit year.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "MMM dd, yyyy");
    private DBHelper mDbHelper;
    private DataHolder mDataHolder;
    private Adpater_FaxData mAdpater_FaxData;
    private TextView mTextViewCredit;
    /**
     * Request code that onActivityResult matches for the camera intent; FETCH_FILE below does the
     * same for the file browser.
     */
    private final int CAMERA_CAPTURE = 100;
    /**
     * Target file of the camera capture, set when the camera intent is launched and read back in
     * onActivityResult, so those two steps share it.
     */
    private File fileCapture;
    private final int FETCH_FILE = 10003;
    /**
     * File name taken from the launching intent's extra; when it is present, onCreate offers to
     * fax mRootPath plus this name.
     */
    private String mFileDownloadFromApi = "";

    /**
     * Bold 12-point Times used by textToPdf for the whole body of a converted text file.
     */
    private Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);
    /**
     * Task types for BackGround; the same value picks its progress dialog, its work and its result
     * handling. TEXTFILE also serves as the request code for creating a new text file.
     */
    private static final int CREATE_PDF = 1;
    private static final int SUGARSYNC_AUTHENTICATION = 2;
    private static final int TEXTFILE = 3;
    /**
     * text collects a text file's contents in getTextFileData; mHiddenPath is set by textToPdf and
     * read later by BackGround to find the PDF it wrote.
     */
    private String text = "", mHiddenPath = "";

    /**
     * Path of a file opened through an ACTION_VIEW intent; it stays empty when no such path was
     * found.
     */
    private String mUrlPath = "";
    private String refreshtoken = "", accesstoken = "";
    private InterstitialAd mInterstitialAd;
    AdView adView;


    /**
     * Swaps the content of the single container. With addToBackStack set, the back arrow and the
     * credit count appear and the credit button is hidden; onBackPressed and finishFragment undo
     * this when the stack empties. Every caller in this class passes true, so each opened screen
     * adds one back stack entry.
     */
    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack,
                                int transition) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.fragment_master_activity_relative_container, fragment);
        ft.setTransition(transition);
        if (addToBackStack) {
            ft.addToBackStack(null);
            mTextViewCredit.setVisibility(View.VISIBLE);
            mImageViewBack.setVisibility(View.VISIBLE);
            mTvCredits.setVisibility(View.INVISIBLE);
        }
        ft.commit();
    }

    /**
     * strFilePath names the text file that the TEXTFILE task converts and is set just before that
     * task starts; strSelectedFileOption holds a file's extension without its dot for the send
     * option.
     */
    private String strFilePath = "", strSelectedFileOption = "";
    private int JsonValue = -1;

    /**
     * The order here matters: the login id is read before updateFaxCredits, the database is opened
     * before showMyFaxes at the end, and the back stack is cleared so the Back counts start from
     * zero. The import dialogs' buttons run only after onCreate returns, by which time the views
     * they touch are bound.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init(R.id.fragment_master_activity_relative_container);

        // The first Home of each start of the app counts the launch, so a due rating prompt
        // shows over Home whether the login was remembered or typed.
        MyMultiDexApplication mApplication = (MyMultiDexApplication) getApplication();
        if (!mApplication.isLaunchCounted) {
            mApplication.isLaunchCounted = true;
            AppRater.app_launched(this);
        }

        // Credits are refreshed only when a connection exists; the stored user id is loaded into
        // Tags.GetUserId first because updateFaxCredits sends it, together with an amount of "0"
        // and the add type.
        if (mPostParseGet.checkInternetConnection()) {
            SharedPreferences sharedPreferenceslogin = getSharedPreferences(
                    Tags.PREFS_NAME_CHECK_LOGIN, Context.MODE_APPEND);
            Tags.GetUserId = sharedPreferenceslogin.getString(Tags.UserId, "");
            updateFaxCredits("On create", "0", Tags.CreditTypeAdd);
        }
        mIntent = getIntent();
        String action = mIntent.getAction();
        // Root of the files listed under My Files; other code in this class appends bare file
        // names to this string.
        mRootPath = Environment.getExternalStorageDirectory().toString()
                + getString(R.string.path_faxpro_data);
        mFileDownloadFromApi = mIntent
                .getStringExtra(getString(R.string.file_name));
        // A VIEW intent carries a file, and its path is taken in one of three ways: a path
        // containing the pdf check string is used as is, a path with no dot is treated as a media
        // content URI and resolved through the DATA column, and any other path is used as is.
        if (Intent.ACTION_VIEW.equals(action)) {
            System.out.println("mIntent.getData().getPath()..."
                    + mIntent.getData().getPath());
            if (mIntent.getData().getPath()
                    .contains(getString(R.string.pdf_checking))) {
                mUrlPath = mIntent.getData().getPath();
            } else if (!mIntent.getData().getPath().contains(".")) {
                Uri selectedImage = mIntent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // If the query returns null, mUrlPath keeps its earlier value, which is empty on a
                // fresh start.
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    mUrlPath = cursor.getString(columnIndex);
                    cursor.close();
                }
            } else {

                mUrlPath = mIntent.getData().getPath();
            }
            // Only files outside the app's private data directory are copied into My Files and
            // offered for faxing; a null path counts as outside.
            boolean mIsImportable = isOutsideAppDataDir(mUrlPath);
            if (mIsImportable) {
                try {

                    // The name keeps its leading slash, so "/x/y/scan.pdf" gives "/scan.pdf", and
                    // the copy is written to mRootPath followed by that text.
                    String mString = mUrlPath.substring(
                            mUrlPath.lastIndexOf("/"), mUrlPath.length());
                    // Copies in 1024-byte blocks; any failure is printed and the dialog below
                    // still appears.
                    InputStream in = new FileInputStream(mUrlPath);
                    FileOutputStream out = new FileOutputStream(mRootPath + mString);
                    byte[] buff = new byte[1024];
                    int read = 0;
                    while ((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }
                    in.close();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fax opens FragmentSendFax on the original path, not on the copy; Cancel only
                // closes the dialog, and the copy stays in My Files.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                mBuilder.setCancelable(false);
                mBuilder.setMessage(getString(R.string.file_import_alert_title));
                mBuilder.setPositiveButton(getString(R.string.fax),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Tags.IsFromDetail = false;
                                Bundle mBundle = new Bundle();
                                FragmentSendFax mFragmentSendFax = new FragmentSendFax();

                                mBundle.putString(
                                        getString(R.string.file_path), mUrlPath);
                                mFragmentSendFax.setArguments(mBundle);
                                replaceFragment(mFragmentSendFax, true,
                                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                mMyTextViewTitle
                                        .setText(R.string.lbl_title_sendfax);
                                mLinearLayoutMain.setVisibility(View.GONE);
                                mImageViewSetting.setVisibility(View.GONE);

                            }
                        });
                mBuilder.setNegativeButton(getString(R.string.alert_btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                mBuilder.show();
            }
        }
        // Offers the same choice for a file named in the launching intent's extra; here the path
        // points into mRootPath.
        if (mFileDownloadFromApi != null) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setCancelable(false);
            mBuilder.setMessage(getString(R.string.file_import_alert_title)
                    + " " + mFileDownloadFromApi);
            mBuilder.setPositiveButton(getString(R.string.fax),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Tags.IsFromDetail = false;
                            Bundle mBundle = new Bundle();
                            FragmentSendFax mFragmentSendFax = new FragmentSendFax();

                            mBundle.putString(
                                    getString(R.string.file_path),
                                    mRootPath + mFileDownloadFromApi);
                            mFragmentSendFax.setArguments(mBundle);
                            replaceFragment(mFragmentSendFax, true,
                                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            mMyTextViewTitle
                                    .setText(R.string.lbl_title_sendfax);
                            mLinearLayoutMain.setVisibility(View.GONE);
                            mImageViewSetting.setVisibility(View.GONE);

                        }
                    });
            mBuilder.setNegativeButton(getString(R.string.alert_btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            mBuilder.show();
        }

        // Clears every back stack entry so onBackPressed's count starts at zero for this activity;
        // exceptions are only printed.
        try {
            getSupportFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The database has to be created and opened before showMyFaxes and the delete handlers use
        // mDbHelper; a failure is printed and the activity carries on.
        mDbHelper = new DBHelper(getApplicationContext());
        mDataHolder = new DataHolder();
        try {
            mDbHelper.createDataBase();
            mDbHelper.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mImageViewBack = (ImageView) findViewById(R.id.fragment_home_imageview_back);
        mTextViewDone = (TextView) findViewById(R.id.fragment_home_imageview_done);
        mImageViewSetting = (ImageView) findViewById(R.id.fragment_home_imageview_setting);
        mImageViewMyFaxes = (ImageView) findViewById(R.id.fragment_home_imageview_my_faxes);
        mImageViewMyFiles = (ImageView) findViewById(R.id.fragment_home_imageview_my_files);
        mTvCredits = (TextView) findViewById(R.id.fragment_home_imageview_credit);
        findViewById(R.id.fragment_home_imageview_open_link_url)
                .setOnClickListener(this);
        ((TextView) findViewById(R.id.fragment_home_imageview_open_link_url))
                .setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.fragment_home_imageview_send_fax)
                .setOnClickListener(this);
        findViewById(R.id.fragment_home_imageview_buy_a_number)
                .setOnClickListener(this);
        mTvImportPdf = (TextView) findViewById(R.id.fragment_home_textview_import_pdf);

        mMyTextViewTitle = (MyTextViewTitle) findViewById(R.id.fragment_home_textview_title);
        mTextViewDataMsg = (TextView) findViewById(R.id.fragment_home_textview_data_msg);
        mTextViewCredit = (TextView) findViewById(R.id.fragment_home_textview_credit);
        mLinearLayoutMain = (LinearLayout) findViewById(R.id.fragment_home_linear_main);
        mListView = (ListView) findViewById(R.id.fragment_home_listview);

        mTvImportPdf.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
        mImageViewSetting.setOnClickListener(this);
        mImageViewMyFaxes.setOnClickListener(this);
        mTvCredits.setOnClickListener(this);
        mImageViewMyFiles.setOnClickListener(this);
        mTextViewDone.setVisibility(View.GONE);
        // Checked once here; showMyFilesFromSdCard refuses with a toast when storage was not
        // mounted at that moment.
        isSDPresent = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        // One listener serves both modes. Is_FromMyFile, set by showMyFaxes and
        // showMyFilesFromSdCard, decides which menu opens and which list the tapped position
        // indexes.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView,
                                    final View view, final int position, long id) {
                if (Is_FromMyFile) {
                    final String strFileName = ((TextView) view
                            .findViewById(R.id.row_fax_list_textview_name))
                            .getText().toString();
                    // The extension is taken from the last dot of the shown name, including the
                    // dot; a name without a dot is taken whole. It chooses the menu: .txt files
                    // get the array that has the extra edit item (case 3).
                    final String fileExtension = strFileName.substring(
                            Math.max(0, strFileName.lastIndexOf(".")), strFileName.length());
                    mButtonDelete = (Button) view
                            .findViewById(R.id.row_fax_list_button_delete);
                    mButtonDelete.setOnClickListener(HomeActivity.this);
                    //for popUP
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            HomeActivity.this);
                    builder.setTitle(R.string.select_option);

                    builder.setItems(
                            fileExtension.equalsIgnoreCase(".txt") ? getResources()
                                    .getStringArray(R.array.send_view_document_txt)
                                    : getResources().getStringArray(
                                    R.array.send_view_document),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The item is looked up when a menu choice is tapped, from the
                                    // list as it is at that moment.
                                    final ListItemVo mClickedListItem = mArrayList
                                            .get(position);

                                    switch (which) {
                                        case 0:

                                            // Takes the extension after the last dot, without the
                                            // dot. A name without a dot gives the whole name,
                                            // because lastIndexOf returns -1 and the start becomes
                                            // 0. For example "Memo.TXT" gives "TXT", which the
                                            // ignore-case check sends to the text-to-PDF task.
                                            strSelectedFileOption = mClickedListItem
                                                    .getmFile()
                                                    .getName()
                                                    .substring(
                                                            mClickedListItem.getmFile()
                                                                    .getName()
                                                                    .lastIndexOf(".") + 1,
                                                            mClickedListItem.getmFile()
                                                                    .getName()
                                                                    .length());
                                            if (strSelectedFileOption
                                                    .equalsIgnoreCase("txt")) {
                                                strFilePath = mClickedListItem
                                                        .getmFile().getPath();
                                                // Text files are first turned into a PDF in the
                                                // background, and that task opens FragmentSendFax
                                                // itself when it finishes.
                                                new BackGround(TEXTFILE)
                                                        .execute();
                                            } else {
                                                Tags.IsFromDetail = false;
                                                Bundle mBundle = new Bundle();
                                                FragmentSendFax mFragmentSendFax = new FragmentSendFax();

                                                // Any other file is sent as it is, from mRootPath
                                                // plus its name.
                                                mBundle.putString(
                                                        getString(R.string.file_path),
                                                        mRootPath
                                                                + mClickedListItem
                                                                .getmFile()
                                                                .getName());
                                                mFragmentSendFax.setArguments(mBundle);
                                                replaceFragment(mFragmentSendFax,
                                                        true,
                                                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                mMyTextViewTitle
                                                        .setText(R.string.lbl_title_sendfax);
                                                mLinearLayoutMain
                                                        .setVisibility(View.GONE);
                                                mImageViewSetting
                                                        .setVisibility(View.GONE);
                                            }
                                            break;
                                        case 1:
                                            // This keeps the dot and takes the text from the last
                                            // one, so "scan.v2.pdf" gives ".pdf"; a name without
                                            // a dot is taken whole. That value is compared with the
                                            // pdf and txt checks.
                                            String mString = mClickedListItem
                                                    .getmFile()
                                                    .getName()
                                                    .substring(
                                                            Math.max(0, mClickedListItem.getmFile()
                                                                    .getName()
                                                                    .lastIndexOf(
                                                                            ".")),
                                                            mClickedListItem.getmFile()
                                                                    .getName()
                                                                    .length());
                                            // Makes the next onResume keep the My Files icons
                                            // active instead of resetting to the fax tab; onResume
                                            // clears the flag again.
                                            Tags.IsFromViewDetail = true;
                                            if (mString
                                                    .equalsIgnoreCase(getString(R.string.pdf_checking))) {
                                                mIntent = new Intent(
                                                        getApplicationContext(),
                                                        ChooseFileActivity.class);
                                                mIntent.putExtra(
                                                        getString(R.string.intent_FileName),
                                                        mClickedListItem
                                                                .getmFile()
                                                                .getName());
                                                // PDFs open in ChooseFileActivity, which receives
                                                // only the file name.
                                                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mIntent);
                                            } else if (mString
                                                    .equalsIgnoreCase(getString(R.string.txt_checking))) {
                                                // Text files open in NewTextFileActivity in view
                                                // mode and receive the shown name, not a full path.
                                                Intent mIntent = new Intent(
                                                        HomeActivity.this,
                                                        NewTextFileActivity.class);
                                                mIntent.putExtra(
                                                        Tags.TextFileOption,
                                                        Tags.TextFileView);
                                                mIntent.putExtra(
                                                        Tags.TextFilePath,
                                                        strFileName);
                                                startActivity(mIntent);
                                            } else {

                                                // Any other file is shown as an image in
                                                // FragmentImageView, with its full path as the image
                                                // and its name as the title.
                                                FragmentImageView mFragmentImageView = new FragmentImageView();
                                                Bundle mBundles = new Bundle();
                                                mBundles.putString(
                                                        getString(R.string.fragment_name),
                                                        getString(R.string.lbl_title_myfaxes));
                                                mBundles.putString(
                                                        getString(R.string.image_path),
                                                        mRootPath
                                                                + mClickedListItem
                                                                .getmFile()
                                                                .getName());
                                                mFragmentImageView.setArguments(mBundles);
                                                replaceFragment(
                                                        mFragmentImageView,
                                                        true,
                                                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                mMyTextViewTitle
                                                        .setText(mClickedListItem
                                                                .getmFile()
                                                                .getName());
                                                mLinearLayoutMain
                                                        .setVisibility(View.GONE);
                                                mImageViewSetting
                                                        .setVisibility(View.GONE);

                                            }

                                            break;
                                        case 2:
                                            new AlertDialog.Builder(
                                                    HomeActivity.this)
                                                    .setMessage(
                                                            getString(R.string.alert_msg_delete))
                                                    .setPositiveButton(
                                                            getString(R.string.alert_btn_ok),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    // The row is dropped only if the file was really
                                                                    // deleted; the adapter is rebuilt in either case,
                                                                    // and an empty list swaps in the no-files message.
                                                                    if (mClickedListItem
                                                                            .getmFile()
                                                                            .delete()) {
                                                                        mArrayList
                                                                                .remove(position);
                                                                    }
                                                                    mTvImportPdf.setVisibility(View.VISIBLE);
                                                                    if (mArrayList
                                                                            .size() > 0) {
                                                                        mListView
                                                                                .setVisibility(View.VISIBLE);
                                                                        mAdpater_ListData = new Adpater_ListData();
                                                                        mListView
                                                                                .setAdapter(mAdpater_ListData);
                                                                    } else {
                                                                        mTextViewDataMsg
                                                                                .setVisibility(View.VISIBLE);
                                                                        mListView
                                                                                .setVisibility(View.INVISIBLE);
                                                                        mTextViewDataMsg
                                                                                .setText(R.string.no_file);
                                                                    }
                                                                }
                                                            })
                                                    .setNegativeButton(
                                                            getString(R.string.alert_btn_cancel),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            }).show();
                                            break;
                                        case 3:
                                            Intent mIntent = new Intent(
                                                    HomeActivity.this,
                                                    NewTextFileActivity.class);
                                            mIntent.putExtra(Tags.TextFileOption,
                                                    Tags.TextFileEdit);
                                            mIntent.putExtra(Tags.TextFilePath,
                                                    strFileName);
                                            startActivity(mIntent);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Closes the options menu after any choice.
                                    mAlertDialog.dismiss();
                                }
                            });
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                } else {
                    // In fax mode the menu has two actions, detail and delete, and both index
                    // mListFaxData with the tapped position.
                    mButtonDelete = (Button) view
                            .findViewById(R.id.row_fax_list_button_delete);
                    mButtonDelete
                            .setOnClickListener(HomeActivity.this);

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            HomeActivity.this);
                    builder.setTitle(R.string.select_option);

                    builder.setItems(
                            getResources().getStringArray(
                                    R.array.view_document),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case 0:
                                            mLinearLayoutMain
                                                    .setVisibility(View.GONE);
                                            mImageViewSetting
                                                    .setVisibility(View.GONE);
                                            Bundle mBundle = new Bundle();
                                            FragmentDetail mFragmentDetail = new FragmentDetail();

                                            mMyTextViewTitle
                                                    .setText(R.string.lbl_title_faxdetail);
                                            // The selected fax id is handed over through
                                            // Tags.mStringFaxId, while the bundle given to
                                            // FragmentDetail stays empty.
                                            Tags.mStringFaxId = mListFaxData
                                                    .get(position).getFax_id();
                                            mFragmentDetail.setArguments(mBundle);
                                            replaceFragment(mFragmentDetail, true,
                                                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                            break;
                                        case 1:
                                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                                                    HomeActivity.this);

                                            mBuilder.setMessage(getString(R.string.alert_msg_delete));
                                            mBuilder.setPositiveButton(
                                                    getString(R.string.alert_btn_ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            // Delete Record
                                                            // and refresh List
                                                            mDbHelper
                                                                    .onDelete(
                                                                            DBHelper.mTableFax_Master,
                                                                            DBHelper.mFieldFax_Id
                                                                                    + "=?",
                                                                            new String[]{mListFaxData
                                                                                    .get(position)
                                                                                    .getFax_id()});
                                                            // The database row is deleted first, by fax id, and
                                                            // then the list entry at the same position; the
                                                            // adapter is rebuilt, or the no-faxes message is
                                                            // shown when none remain.
                                                            mListFaxData
                                                                    .remove(position);
                                                            if (mListFaxData.size() > 0) {

                                                                mListView
                                                                        .setVisibility(View.VISIBLE);
                                                                mAdpater_FaxData = new Adpater_FaxData();
                                                                mListView
                                                                        .setAdapter(mAdpater_FaxData);
                                                            } else {
                                                                mTextViewDataMsg
                                                                        .setVisibility(View.VISIBLE);
                                                                mListView
                                                                        .setVisibility(View.INVISIBLE);
                                                                mTextViewDataMsg
                                                                        .setText(R.string.no_faxes);
                                                            }
                                                        }
                                                    });
                                            mBuilder.setNegativeButton(
                                                    getString(R.string.alert_btn_cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            mBuilder.show();
                                            break;
                                        default:
                                            break;
                                    }
                                    mAlertDialog.dismiss();
                                }
                            });
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                }
            }
        });

        // Loads the fax rows, which also starts the status check for queued faxes, and marks the
        // fax tab active.
        showMyFaxes();

        // Shows the cached credit count; the refresh started earlier in onCreate updates it when
        // its result comes back.
        mTextViewCredit.setText(String.valueOf(Tags.CREDITS));
        // Ads are on unless the saved preference turns them off; the value is kept in
        // Tags.isAddSet for other code to read.
        Tags.isAddSet = mCommonMethods.getmSharedPreferences().getBoolean(Tags.showAdd, true);
        setAdd(Tags.isAddSet);
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved before the test. The
     * separator is appended so that a prefix alone does not match: with a data dir of "/d/app",
     * "/d/app/files/a.pdf" counts as inside, while "/d/apple/a.pdf" counts as outside. A null path
     * returns true; an IOException returns false, so that file is not imported.
     */
    private boolean isOutsideAppDataDir(String path) {
        if (path == null) {
            return true;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir)
                    .getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return !target.equals(dataDir)
                    && !target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds and loads an interstitial only when there is a connection and ads are enabled;
     * otherwise the banner view is hidden. The request adds the emulator test device. displayAd
     * shows an interstitial only once it has finished loading, so the call from onAdLoaded is the
     * one that can show it after a load completes; closing it hides the banner view.
     */
    public void setAdd(boolean addSet) {
        adView = (AdView) findViewById(R.id.activity_home_admob);


        if (mPostParseGet.checkInternetConnection() && addSet) {
            // Create the interstitial.
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.key_admob_banner_footer));
            // Create ad request.
            AdRequest.Builder builder = new AdRequest.Builder();
            // Add a test device to show Test Ads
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

    /**
     * Assigned only in setAdd's connected branch; both shown callers of displayAd sit in that
     * branch or in its listener.
     */
    InterstitialAd interstitial;

    /**
     * Shows the interstitial only when loading has finished; otherwise it does nothing.
     */
    public void displayAd() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Dispatches by view id every click registered in onCreate and on the list rows.
     */
    @Override
    public void onClick(View mView) {
        switch (mView.getId()) {
            case R.id.fragment_home_imageview_send_fax:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.select_option);

                // Menu items: 0 takes a photo, 1 writes a new text file and 2 picks gallery
                // pictures; each result comes back through onActivityResult under its own request
                // code.
                builder.setItems(
                        getResources().getStringArray(R.array.send_faxes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        mIntent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The photo is written through EXTRA_OUTPUT to a file at
                                        // the external storage root, named after the current
                                        // milliseconds; onActivityResult reads it back from
                                        // fileCapture.
                                        fileCapture = new File(
                                                Environment
                                                        .getExternalStorageDirectory(),
                                                String.valueOf(System
                                                        .currentTimeMillis())
                                                        + ".jpg");
                                        Uri uriSavedImage = Uri
                                                .fromFile(fileCapture);
                                        mIntent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                uriSavedImage);
                                        startActivityForResult(mIntent,
                                                CAMERA_CAPTURE);
                                        break;
                                    case 1:
                                        Intent mIntent = new Intent(
                                                HomeActivity.this,
                                                NewTextFileActivity.class);
                                        mIntent.putExtra(Tags.TextFileOption,
                                                Tags.TextFileCreate);
                                        startActivityForResult(mIntent, TEXTFILE);
                                        break;
                                    case 2:
                                        Intent mGalleryIntent = new Intent(
                                                getApplicationContext(),
                                                PhotoGalleryActivity.class);
                                        startActivityForResult(mGalleryIntent, Tags.SELECTED_PHOTO_LIST);
                                        break;
                                    case 7:
                                        mAlertDialog.dismiss();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                mAlertDialog = builder.create();
                mAlertDialog.show();
                break;

            // Settings replace the home content; the tab row and the settings icon stay hidden
            // until Back restores them.
            case R.id.fragment_home_imageview_setting:

                FragmentSetting mFragmentSetting = new FragmentSetting();
                replaceFragment(mFragmentSetting, true,
                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                mLinearLayoutMain.setVisibility(View.GONE);
                mImageViewSetting.setVisibility(View.GONE);
                mMyTextViewTitle.setText(R.string.lbl_title_settings);

                break;
            case R.id.fragment_home_imageview_credit:
                // Buying credits needs a connection; without one only a toast appears.
                if (mCommonMethods
                        .isInternetAvailable(getApplicationContext())) {
                    mIntent = new Intent(this, InAppActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.no_internet_connection),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fragment_home_imageview_buy_a_number:
                mIntent = new Intent(this, BuyNumberActivity.class);
                startActivity(mIntent);
                break;
            // Opens the link in whichever app handles VIEW for it.
            case R.id.fragment_home_imageview_open_link_url:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://www.youtube.com/watch?v=GXbCFjIhJ3M")));
                break;
            // The picked file's path comes back under Tags.SOURCE_FILE_PATH and is copied in
            // onActivityResult.
            case R.id.fragment_home_textview_import_pdf:

                Intent mIntent = new Intent(this, AndroidExplorer.class);
                startActivityForResult(mIntent, FETCH_FILE);
                break;
            // The import button belongs only to My Files, so it is hidden here and shown again in
            // the next case.
            case R.id.fragment_home_imageview_my_faxes:
                mTvImportPdf.setVisibility(View.GONE);
                showMyFaxes();
                break;
            case R.id.fragment_home_imageview_my_files:
                mTvImportPdf.setVisibility(View.VISIBLE);
                showMyFilesFromSdCard();
                break;
            case R.id.fragment_home_imageview_back:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds mArrayList from the regular files directly inside mRootPath; subfolders are
     * skipped, and a null listing gives an empty list. It then sets Is_FromMyFile, which changes
     * what a row tap does and stops the status broadcast from reloading faxes.
     */
    public void showMyFilesFromSdCard() {
        if (isSDPresent) {
            // yes SD card is present
            File mFile = new File(mRootPath);
            // mkdir creates only the last folder of the path.
            if (!mFile.exists()) {
                // Create DIRCTORY
                mFile.mkdir();
            }

            File[] mFileList = mFile.listFiles();
            mArrayList = new ArrayList<ListItemVo>();
            if (mFileList != null) {
                for (File file : mFileList) {

                    if (file.isFile()) {
                        ListItemVo mListItemVo = new ListItemVo();
                        mListItemVo.setmFile(file);
                        mArrayList.add(mListItemVo);
                    }
                }
            }
            if (mArrayList.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mAdpater_ListData = new Adpater_ListData();
                mListView.setAdapter(mAdpater_ListData);
                mTextViewDataMsg.setVisibility(View.GONE);
            } else {
                mTextViewDataMsg.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.INVISIBLE);
                mTextViewDataMsg.setText(R.string.no_file);
            }
            Is_FromMyFile = true;
            mImageViewMyFiles.setImageResource(R.drawable.my_files_active);
            mImageViewMyFaxes.setImageResource(R.drawable.my_faxes_normal);
        } else {
            // Without mounted storage, the list and the mode stay as they were.
            Toast.makeText(getApplicationContext(),
                    "Please Insert Sd Card..", Toast.LENGTH_SHORT)
                    .show();

        }
    }

    /**
     * Reloads from the database on every call, and through getFaxDataFromDataBase it also starts a
     * server status check whenever queued faxes exist, so each call can cause a network request.
     */
    public void showMyFaxes() {
        getFaxDataFromDataBase();
        if (mListFaxData.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mAdpater_FaxData = new Adpater_FaxData();
            mListView.setAdapter(mAdpater_FaxData);
            mTextViewDataMsg.setVisibility(View.GONE);

        } else {
            mTextViewDataMsg.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
            mTextViewDataMsg.setText(R.string.no_faxes);
        }

        mTvImportPdf.setVisibility(View.GONE);
        Is_FromMyFile = false;
        mImageViewMyFiles.setImageResource(R.drawable.my_files_normal);
        mImageViewMyFaxes.setImageResource(R.drawable.my_faxes_active);

    }

    // Handle back press
    @Override
    public void onBackPressed() {
        // Reads the back stack count before popping. With one entry the pop returns to home, so
        // the home views, the title, the credits and a fresh fax list are restored first; with no
        // entries the activity finishes; deeper stacks just pop.
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 1) {
            mImageViewBack.setVisibility(View.GONE);
            mLinearLayoutMain.setVisibility(View.VISIBLE);
            mImageViewSetting.setVisibility(View.VISIBLE);
            mTvCredits.setVisibility(View.VISIBLE);
            mMyTextViewTitle.setText(getString(R.string.my_faxes));
            showMyFaxes();
            mTextViewCredit.setVisibility(View.VISIBLE);
            mTextViewCredit.setText(String.valueOf(Tags.CREDITS));
            super.onBackPressed();
        } else if (manager.getBackStackEntryCount() == 0) {

            finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Only RESULT_OK results are handled; the request code picks the path, and each path ends by
     * showing the file in My Files or by opening FragmentSendFax.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The file is copied into mRootPath under its own name, replacing any file of that
            // name, and My Files is then shown. A path that does not exist is ignored without a
            // message.
            if (requestCode == FETCH_FILE) {
                String mSourceFilePath = data
                        .getStringExtra(Tags.SOURCE_FILE_PATH);
                final File mFileSource = new File(mSourceFilePath);
                if (mFileSource.exists()) {
                    File mDestinationDirectory = new File(mRootPath);

                    if (!mDestinationDirectory.exists()) {
                        mDestinationDirectory.mkdirs();
                    }
                    final File mFileDestination = new File(mRootPath,
                            mFileSource.getName());
                    try {
                        FileUtils.copyFile(mFileSource, mFileDestination);
                        showMyFilesFromSdCard();
                        Is_FromMyFile = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == CAMERA_CAPTURE) {
                // The full-size capture is decoded and re-encoded by saveImage into mRootPath, and
                // that copy is the one that gets faxed; any failure is printed and the screen does
                // not change.
                try {
                    Bitmap mBitmap = BitmapFactory.decodeFile(fileCapture
                            .getPath());
                    String mStringPath = saveImage(mBitmap);
                    mLinearLayoutMain.setVisibility(View.GONE);
                    mImageViewSetting.setVisibility(View.GONE);
                    Bundle mBundle = new Bundle();
                    Tags.IsFromDetail = false;
                    FragmentSendFax mFragmentSendFax = new FragmentSendFax();

                    mBundle.putString(getString(R.string.file_path), mStringPath);
                    mFragmentSendFax.setArguments(mBundle);
                    replaceFragment(mFragmentSendFax, true,
                            FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    mMyTextViewTitle.setText(R.string.lbl_title_sendfax);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == Tags.SELECTED_PHOTO_LIST) {
                // A null list does nothing and an empty one shows a toast; otherwise the
                // CREATE_PDF task builds one PDF from all the pictures.
                mArrayListNewImage = data
                        .getParcelableArrayListExtra(Tags.GallaryArrayList);
                if (mArrayListNewImage != null) {
                    if (mArrayListNewImage.size() > 0) {
                        new BackGround(CREATE_PDF).execute();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Please select images.", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (requestCode == TEXTFILE) {
                // The path of the new text file from NewTextFileActivity feeds the TEXTFILE task,
                // which converts the file and opens it for sending.
                strFilePath = data.getExtras().getString(Tags.Textnewfilepath);
                System.out.println("New File Path :- " + strFilePath);
                new BackGround(TEXTFILE).execute();
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 into mRootPath, under a name made from the current
     * milliseconds, and returns its absolute path. The path is returned even when writing throws,
     * because the exception is only printed.
     */
    public String saveImage(Bitmap mBitmap) {

        String fname;
        File myDir = new File(mRootPath);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        fname = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file = new File(myDir, fname);
        file.deleteOnExit();
        try {
            FileOutputStream out = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();

    }

    /**
     * Row views for Adpater_ListData; getView makes a new one on every call.
     */
    class ViewHolder {
        private TextView mTextViewTitle, mTextViewSize, mTextViewDetail;
        private LinearLayout mLinearLayout;
        private ImageView mImageViewStaus;
        private RelativeLayout mRelativeLayoutDelete;
    }

    /**
     * Shows mArrayList and reads the outer field on every call, so after the list changes the
     * adapter has to be replaced or notified.
     */
    public class Adpater_ListData extends BaseAdapter {
        private int visibleposition = -1;
        ViewHolder mViewHolder;

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on each call, ignoring convertView, and fills in the name, the size
         * from getFileSize and the formatted modification time. The delete area shows only when
         * the item's flag is set, and the flag is cleared right after, so it shows for one draw.
         * Even positions get cell_bg_1 and odd ones cell_bg_2. Errors are printed and the row is
         * returned as far as it was filled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                convertView = getLayoutInflater().inflate(
                        R.layout.row_fax_list, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mImageViewStaus = (ImageView) convertView
                        .findViewById(R.id.row_fax_list_imageview_status);
                mViewHolder.mTextViewTitle = (TextView) convertView
                        .findViewById(R.id.row_fax_list_textview_name);
                mViewHolder.mTextViewDetail = (TextView) convertView
                        .findViewById(R.id.row_fax_list_textview_detail);
                mViewHolder.mTextViewSize = (TextView) convertView
                        .findViewById(R.id.row_fax_list_textview_date);
                mViewHolder.mLinearLayout = (LinearLayout) convertView
                        .findViewById(R.id.row_fax_list_linear_main);
                mViewHolder.mRelativeLayoutDelete = (RelativeLayout) convertView
                        .findViewById(R.id.row_fax_list_reletive_delete_view);

                File mFile = mArrayList.get(position).getmFile();
                mViewHolder.mTextViewTitle.setText(mFile.getName());
                mViewHolder.mTextViewSize.setText(getFileSize(mFile));
                mViewHolder.mTextViewDetail.setText(mSimpleDateFormat
                        .format(mFile.lastModified()));

                // Any name containing "pdf" anywhere gets the PDF icon, "pdfnotes.txt" included;
                // the test is case-sensitive, so "SCAN.PDF" gets the other icon.
                if (mFile.getName().contains("pdf")) {
                    mViewHolder.mImageViewStaus
                            .setImageResource(R.drawable.iconpdf);
                } else {
                    mViewHolder.mImageViewStaus
                            .setImageResource(R.drawable.iconother);
                }
                if (mArrayList.get(position).isFlag()) {
                    mViewHolder.mRelativeLayoutDelete.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mRelativeLayoutDelete.setVisibility(View.GONE);
                }
                mArrayList.get(position).setFlag(false);
                if (position % 2 == 0) {
                    mViewHolder.mLinearLayout
                            .setBackgroundResource(R.drawable.cell_bg_1);
                } else {
                    mViewHolder.mLinearLayout
                            .setBackgroundResource(R.drawable.cell_bg_2);
                }
                // The row's tag is its position.
                convertView.setTag(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public int getVisibleposition() {
            return visibleposition;
        }

        public void setVisibleposition(int position) {
            this.visibleposition = position;
        }
    }

    /**
     * Replaces mListFaxData with every fax row. Index i walks both the cursor count and the list
     * that read returns, so that list has to hold one map per row in the same order. The queue
     * column is not copied here; the queued subset is loaded and checked right after by
     * getDataBaseDataForQueue1.
     */
    public void getFaxDataFromDataBase() {
        mListFaxData = new ArrayList<ParsebleAddDataVo>();
        Cursor mCursor = mDbHelper.onQueryGetCursor(
                DBHelper.mTableFax_Master,
                DBHelper.mColumnsAnswer_Master, null, null, null, null, null);
        mDataHolder = mDbHelper.read(mCursor);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                StringBuilder mFaxIds = new StringBuilder();
                for (int i = 0; i < mCursor.getCount(); i++) {
                    ParsebleAddDataVo mParsebleAddDataVo = new ParsebleAddDataVo();

                    mParsebleAddDataVo.setFax_id(mDataHolder
                            .get_Listholder().get(i).get(DBHelper.mFieldFax_Id));
                    mParsebleAddDataVo
                            .setFilename(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldFile_Name));
                    mParsebleAddDataVo
                            .setSender_name(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldSender_Name));
                    mParsebleAddDataVo
                            .setSender_faxno(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldSender_FaxNo));
                    mParsebleAddDataVo
                            .setReceiver_name(mDataHolder
                                    .get_Listholder().get(i)
                                    .get(DBHelper.mFieldReceiver_Name));
                    mParsebleAddDataVo
                            .setReceiver_faxno(mDataHolder
                                    .get_Listholder().get(i)
                                    .get(DBHelper.mFieldReceiver_FaxNo));
                    mParsebleAddDataVo
                            .setDate(mDataHolder.get_Listholder().get(i)
                                    .get(DBHelper.mFieldDate));
                    mParsebleAddDataVo
                            .setFlag(mDataHolder.get_Listholder().get(i)
                                    .get(DBHelper.mFieldFlag));
                    mParsebleAddDataVo
                            .setStatus(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldStatus));
                    mParsebleAddDataVo
                            .setSubject(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldSubject));
                    mParsebleAddDataVo
                            .setTotalpages(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldTotal_Pages));
                    mListFaxData.add(mParsebleAddDataVo);

                }
            }
            mCursor.close();
        }
        getDataBaseDataForQueue1();
    }

    /**
     * Loads the rows whose queue column is "1" into mListFaxDataQueue and joins their ids with
     * commas, for example "12,15,19", with no comma after the last row. If any id was collected,
     * FaxConfirmation checks them on the server without a progress dialog.
     */
    public void getDataBaseDataForQueue1() {
        mListFaxDataQueue = new ArrayList<ParsebleAddDataVo>();
        Cursor mCursor = mDbHelper.onQueryGetCursor(
                DBHelper.mTableFax_Master,
                DBHelper.mColumnsAnswer_Master, DBHelper.mFieldqueue + "=?",
                new String[]{"1"}, null, null, null);
        mDataHolder = mDbHelper.read(mCursor);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                StringBuilder mFaxIds = new StringBuilder();
                for (int i = 0; i < mCursor.getCount(); i++) {
                    ParsebleAddDataVo mParsebleAddDataVo = new ParsebleAddDataVo();

                    mParsebleAddDataVo.setFax_id(mDataHolder
                            .get_Listholder().get(i).get(DBHelper.mFieldFax_Id));
                    mParsebleAddDataVo
                            .setFilename(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldFile_Name));
                    mParsebleAddDataVo
                            .setSender_name(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldSender_Name));
                    mParsebleAddDataVo
                            .setSender_faxno(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldSender_FaxNo));
                    mParsebleAddDataVo
                            .setReceiver_name(mDataHolder
                                    .get_Listholder().get(i)
                                    .get(DBHelper.mFieldReceiver_Name));
                    mParsebleAddDataVo
                            .setReceiver_faxno(mDataHolder
                                    .get_Listholder().get(i)
                                    .get(DBHelper.mFieldReceiver_FaxNo));
                    mParsebleAddDataVo
                            .setDate(mDataHolder.get_Listholder().get(i)
                                    .get(DBHelper.mFieldDate));
                    mParsebleAddDataVo
                            .setFlag(mDataHolder.get_Listholder().get(i)
                                    .get(DBHelper.mFieldFlag));
                    mParsebleAddDataVo
                            .setStatus(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldStatus));
                    mParsebleAddDataVo
                            .setSubject(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldSubject));
                    mParsebleAddDataVo
                            .setTotalpages(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldTotal_Pages));
                    mParsebleAddDataVo
                            .setQueue(mDataHolder.get_Listholder()
                                    .get(i).get(DBHelper.mFieldqueue));
                    // The query already limits rows to queue "1", so every row passes this test,
                    // and the comma rule lines up with the last cursor row.
                    if (mParsebleAddDataVo.getQueue().equalsIgnoreCase("1")) {
                        mFaxIds.append(mParsebleAddDataVo.getFax_id());
                        if (!(i == (mCursor.getCount() - 1))) {
                            mFaxIds.append(",");
                        }
                    }
                    mListFaxDataQueue.add(mParsebleAddDataVo);
                }
                // With no queued faxes, no network request is made.
                if (mFaxIds.length() > 0) {
                    new FaxConfirmation(this, false)
                            .execute(new String[]{mFaxIds.toString()});
                }
            }
            mCursor.close();
        }
    }

    /**
     * True while the list shows files and false while it shows faxes; the row listener, the
     * broadcast receiver and onResume all read it.
     */
    private boolean Is_FromMyFile = false;

    /**
     * SendFaxService broadcasts after each status check; the fax list is reloaded unless My Files
     * is shown.
     */
    private BroadcastReceiver mInvalidateListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reload runs showMyFaxes, which may itself start another status check for faxes
            // that are still queued.
            if (!Is_FromMyFile) {
                showMyFaxes();
            }
        }
    };

    /**
     * The receiver is registered from onStart to onStop, so reloads arrive only while the activity
     * is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(mInvalidateListReceiver, new IntentFilter("com.fenrinor.faxpro.invalidatelistview"));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mInvalidateListReceiver);
        super.onStop();
    }

    /**
     * Rebinds the fax adapter from mListFaxData as it is held, without reloading the database,
     * unless a file was just opened from My Files (Tags.IsFromViewDetail); in that case only the
     * tab icons change, to show My Files. The flag is cleared every time, the import button is
     * hidden, and the title and credit count are reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!Tags.IsFromViewDetail) {
            if (mListFaxData.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mAdpater_FaxData = new Adpater_FaxData();
                mListView.setAdapter(mAdpater_FaxData);

            } else {
                mTextViewDataMsg.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.INVISIBLE);
                mTextViewDataMsg.setText(R.string.no_faxes);
            }

            Is_FromMyFile = false;
            mImageViewMyFiles.setImageResource(R.drawable.my_files_normal);
            mImageViewMyFaxes.setImageResource(R.drawable.my_faxes_active);
        } else {
            mImageViewMyFiles.setImageResource(R.drawable.my_files_active);
            mImageViewMyFaxes.setImageResource(R.drawable.my_faxes_normal);
        }
        Tags.IsFromViewDetail = false;
        mTvImportPdf.setVisibility(View.GONE);
        mMyTextViewTitle.setText(R.string.lbl_title_myfaxes);
        mTextViewCredit.setText(String.valueOf(Tags.CREDITS));

    }

    /**
     * Row views for Adpater_FaxData, including the cancel button shown for queued faxes.
     */
    class ViewHolder_Fax {
        private TextView mTextViewTitle, mTextViewSize, mTextViewDetail;
        private LinearLayout mLinearLayout;
        private ImageView mImageViewStaus;
        private Button mBtnDelete;
    }

    public class Adpater_FaxData extends BaseAdapter {
        private ViewHolder_Fax mViewHolder;

        @Override
        public int getCount() {
            return mListFaxData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListFaxData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new row on each call. The title is the receiver name, or the receiver fax
         * number when the name is empty; the detail shows the file name and the date field shows
         * the stored date. Queue "1" shows the cancel button, and the delete area is visible in
         * both cases. Status "1" gets the sent icon; any other value gets the failed icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                convertView = getLayoutInflater().inflate(R.layout.row_fax_list,
                        null);
                mViewHolder = new ViewHolder_Fax();
                mViewHolder.mImageViewStaus = (ImageView) convertView
                        .findViewById(R.id.row_fax_list_imageview_status);
                mViewHolder.mTextViewTitle = (TextView) convertView
                        .findViewById(R.id.row_fax_list_textview_name);
                mViewHolder.mTextViewDetail = (TextView) convertView
                        .findViewById(R.id.row_fax_list_textview_detail);
                mViewHolder.mTextViewSize = (TextView) convertView
                        .findViewById(R.id.row_fax_list_textview_date);
                mViewHolder.mLinearLayout = (LinearLayout) convertView
                        .findViewById(R.id.row_fax_list_linear_main);
                mViewHolder.mBtnDelete = (Button) convertView
                        .findViewById(R.id.row_fax_list_button_delete);

                ParsebleAddDataVo mParsebleAddDataVo = mListFaxData.get(position);

                if (mParsebleAddDataVo.getReceiver_name().length() > 0) {
                    mViewHolder.mTextViewTitle.setText(mParsebleAddDataVo
                            .getReceiver_name());
                } else {
                    mViewHolder.mTextViewTitle.setText(mParsebleAddDataVo
                            .getReceiver_faxno());
                }
                mViewHolder.mTextViewDetail
                        .setText(mParsebleAddDataVo.getFilename());
                mViewHolder.mTextViewSize.setText(mParsebleAddDataVo.getDate());

                if (mParsebleAddDataVo.getQueue().equalsIgnoreCase("1")) {
                    mViewHolder.mBtnDelete.setVisibility(View.VISIBLE);
                    convertView
                            .findViewById(
                                    R.id.row_fax_list_reletive_delete_view)
                            .setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mBtnDelete.setVisibility(View.GONE);
                    convertView
                            .findViewById(
                                    R.id.row_fax_list_reletive_delete_view)
                            .setVisibility(View.VISIBLE);
                }
                mParsebleAddDataVo.setOpen(false);
                if (mParsebleAddDataVo.getStatus().equalsIgnoreCase("1")) {
                    mViewHolder.mImageViewStaus
                            .setImageResource(R.drawable.sent_success);
                } else {
                    mViewHolder.mImageViewStaus
                            .setImageResource(R.drawable.send_failed);
                }
                if (position % 2 == 0) {
                    mViewHolder.mLinearLayout
                            .setBackgroundResource(R.drawable.cell_bg_1);
                } else {
                    mViewHolder.mLinearLayout
                            .setBackgroundResource(R.drawable.cell_bg_2);
                }
                // The button carries its row position; the click passes it as a string to
                // CancelSendFax, which parses it back and uses it to index mListFaxData.
                mViewHolder.mBtnDelete.setTag(position);
                mViewHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int mClickedPosition = (Integer) view.getTag();
                        new CancelSendFax(HomeActivity.this, true)
                                .execute(String
                                        .valueOf(mClickedPosition));
                    }
                });

                convertView.setTag(position);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Divides as whole longs before the float conversion, so megabytes come out as whole numbers:
     * 3,500,000 bytes gives "3.0 MB", while 500,000 bytes gives 0 MB and falls through to "488
     * KB". An empty file gives "0 KB".
     */
    public CharSequence getFileSize(File mFile) {
        float mSize = mFile.length() / (1024 * 1024);
        if (mSize >= 1)
            return String.valueOf(mSize) + " MB";
        else
            return String.valueOf(mFile.length() / 1024) + " KB";
    }

    /**
     * Pops one entry, reloads the faxes and, unless the closed screen came from a fax detail,
     * restores the home views and marks the fax tab. The fragment manager only queues the pop, so
     * these view changes run before the fragment actually leaves. With an empty stack the activity
     * finishes.
     */
    @Override
    public void finishFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            mTvCredits.setVisibility(View.VISIBLE);
            mTextViewCredit.setText(String.valueOf(Tags.CREDITS));

            showMyFaxes();
            // showMyFaxes has already bound an adapter when rows exist; this binds a new one over
            // it.
            if (mListFaxData.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mAdpater_FaxData = new Adpater_FaxData();
                mListView.setAdapter(mAdpater_FaxData);
            }

            // Every send path in this class clears Tags.IsFromDetail before FragmentSendFax opens;
            // while it is true, the home views stay hidden.
            if (!Tags.IsFromDetail) {
                mLinearLayoutMain.setVisibility(View.VISIBLE);
                mImageViewSetting.setVisibility(View.VISIBLE);
                mMyTextViewTitle.setText(R.string.lbl_title_myfaxes);
                if (!(mListFaxData.size() > 0)) {
                    mTextViewDataMsg.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                    mTextViewDataMsg.setText(R.string.no_faxes);
                }

                Is_FromMyFile = false;
                mImageViewMyFiles.setImageResource(R.drawable.my_files_normal);
                mImageViewMyFaxes.setImageResource(R.drawable.my_faxes_active);
            }
        } else {
            finish();
        }
    }

    /**
     * Asks the server to cancel the queued fax at a list position. On success it refunds the fax's
     * pages, marks it status 0 and queue 0 both in memory and in the database, and shows a
     * confirmation. The position is kept in mPosition between the two steps, so the list must not
     * shrink while the task runs.
     */
    private class CancelSendFax extends CustomAsyncTask<String, Void, Void> {
        private CancelSendFaxVO mCancelSendFaxVO = new CancelSendFaxVO();
        private int mPosition = -1;

        public CancelSendFax(BaseAppCompactActivity mContext,
                             boolean showProgress) {
            super(CancelSendFax.class.getSimpleName(), mContext, showProgress);
        }

        @Override
        protected Void doInBackground(String... params) {

            mCancelSendFaxVO = new CancelSendFaxVO();
            // getInteger turns the position string back into an index; an empty string gives 0.
            mPosition = getInteger(params[0]);
            try {
                mCancelSendFaxVO = (CancelSendFaxVO) mPostParseGet
                        .cancelSendFax(mListFaxData.get(mPosition)
                                .getFax_id(), mCancelSendFaxVO);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A reply whose success field equals the false tag shows the server's message, and
            // nothing else changes.
            if (mCancelSendFaxVO != null) {
                if (mCancelSendFaxVO.getSuccess().equalsIgnoreCase(
                        Tags.False)) {
                    mCommonMethods.showAlertDialog(HomeActivity.this, "",
                            mCancelSendFaxVO.getMessage());

                }
            }
            // Even on success a connection is still required; without one only an alert appears,
            // and neither the credits nor the database change.
            if (mCancelSendFaxVO.getSuccess().equalsIgnoreCase("true")) {
                if (mPostParseGet.checkInternetConnection()) {
                    // The refund equals the fax's stored total page count.
                    updateFaxCredits(
                            "from cancel fax",
                            mListFaxData.get(mPosition)
                                    .getTotalpages(),
                            Tags.CreditTypeAdd);
                    ContentValues mContentValues = new ContentValues();
                    mContentValues.put(DBHelper.mFieldStatus, "0");
                    mContentValues.put(DBHelper.mFieldqueue, "0");
                    mDbHelper.updateRecord(DBHelper.mTableFax_Master,
                            mContentValues, DBHelper.mFieldFax_Id + "= ?",
                            new String[]{mListFaxData
                                    .get(mPosition).getFax_id()});

                    // The in-memory entry is updated as well, so the row redraws without a
                    // database reload; the cast below expects the fax adapter to be the one bound.
                    mListFaxData.get(mPosition).setQueue("0");
                    mListFaxData.get(mPosition).setStatus("0");
                    ((Adpater_FaxData) mListView.getAdapter())
                            .notifyDataSetChanged();
                    mCommonMethods.showAlertDialog(HomeActivity.this, "",
                            getString(R.string.alert_transaction_cancel));

                } else {
                    mCommonMethods
                            .showAlertDialog(HomeActivity.this,
                                    "",
                                    getString(R.string.no_internet_connection));
                }

            }

        }

    }

    /**
     * Throws NullPointerException when the reference is null, with the error_config message
     * formatted with the given name.
     */
    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(getString(R.string.error_config,
                    name));
        }
    }

    /**
     * Null or empty text gives 0; any other text goes to Integer.parseInt, so "7" gives 7 and "7a"
     * throws NumberFormatException.
     */
    public int getInteger(String value) {
        return ((value == null) || (value.length() <= 0)) ? 0 : Integer
                .parseInt(value);
    }

    /**
     * Adds that many paragraphs of a single space, giving that many blank lines; 0 or less adds
     * none.
     */
    private void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Reads the file line by line into text and ends every line with a newline, so a file with
     * lines "a" and "b" gives "a\nb\n". On an IOException the message is printed and whatever was
     * read is still converted. It runs inside the TEXTFILE background task, so the conversion
     * happens off the main thread.
     */
    public void getTextFileData(String strFilePath, Activity mActivity) {
        text = "";
        try {
            FileInputStream fIn = new FileInputStream(strFilePath);
            InputStreamReader inputReader = new InputStreamReader(fIn);
            BufferedReader br = new BufferedReader(inputReader);
            String line = br.readLine();
            while (line != null) {
                text = text + line + "\n";
                line = br.readLine();
            }
            br.close();
            inputReader.close();

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        textToPdf(mActivity);
    }

    /**
     * Writes text as one bold paragraph after a blank line into the file named by Tags.strFname
     * inside the hidden PDF folder, creating that folder if needed. It sets mHiddenPath, which
     * BackGround's TEXTFILE result step reads to find this PDF, so it has to run before that step.
     */
    public void textToPdf(Activity mActivity) {

        File dir = new File(Environment.getExternalStorageDirectory()
                + mActivity.getString(R.string.path_faxpro_hiddenpdf));
        if (!dir.exists() && !dir.isDirectory()) {
            dir.mkdirs();
        }
        mHiddenPath = Environment.getExternalStorageDirectory()
                + mActivity.getString(R.string.path_faxpro_hiddenpdf);
        File textfile = new File(mHiddenPath, Tags.strFname);
        Document document = new Document();

        try {
            PdfWriter.getInstance(document, new FileOutputStream(textfile));
        } catch (Exception e) {
            e.printStackTrace();
        }

        document.open();

        Paragraph preface = new Paragraph();
        addEmptyLine(preface, 1);
        preface.add(new Paragraph(text, smallBold));
        try {
            document.add(preface);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        document.close();

    }

    /**
     * One AsyncTask serves three jobs chosen by type: CREATE_PDF builds a PDF from gallery
     * pictures, TEXTFILE converts a text file to PDF, and the third type only opens the
     * preferences. Each shows a progress dialog in onPreExecute and does its work in
     * doInBackground; for the two PDF jobs, onPostExecute opens FragmentSendFax on the result.
     */
    class BackGround extends AsyncTask<String, Void, ArrayList<String>> {
        private ProgressDialog pr_dialog;
        private int type;
        /**
         * Name of the PDF made by CREATE_PDF, set in doInBackground and read in onPostExecute.
         */
        private String fname;

        public BackGround(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            switch (type) {
                case CREATE_PDF:
                    // The CREATE_PDF dialog is indeterminate and cannot be cancelled.
                    pr_dialog = ProgressDialog
                            .show(HomeActivity.this, getString(R.string.progress_dialog_msg_pdf),
                                    getString(R.string.progress_dialog_msg_pdf),
                                    true, false);
                    break;
                case SUGARSYNC_AUTHENTICATION:
                    pr_dialog = ProgressDialog.show(HomeActivity.this, "",
                            getString(R.string.wait));

                    break;
                case TEXTFILE:
                    pr_dialog = ProgressDialog.show(HomeActivity.this, "",
                            getString(R.string.wait));

                    break;
                default:
                    break;
            }
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            switch (type) {
                case CREATE_PDF:
                    File myDir = new File(mRootPath);
                    if (!myDir.exists()) {
                        myDir.mkdirs();
                    }
                    // The PDF is named after the current milliseconds and placed inside mRootPath,
                    // so it also appears under My Files.
                    fname = String.valueOf(System.currentTimeMillis()) + ".pdf";
                    File file = new File(mRootPath, fname);
                    // system default A4
                    Document document = new Document();
                    // Document() uses A4, 595 by 842 points, with 36-point margins, so the box
                    // used for scaling is 523 by 770 points.
                    float pageHeight = document.getPageSize().getHeight();
                    float pageWidth = document.getPageSize().getWidth();

                    // minus magin for readble
                    float scalePageHeight = document.getPageSize().getHeight()
                            - (document.topMargin() + document.bottomMargin());
                    float scalePageWidth = document.getPageSize().getWidth()
                            - (document.leftMargin() + document.rightMargin());
                    try {
                        PdfWriter.getInstance(document, new FileOutputStream(
                                file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    document.open();
                    for (int i = 0; i < mArrayListNewImage.size(); i++) {
                        try {
                            Image mImagePdfFile = Image
                                    .getInstance(mArrayListNewImage.get(i)
                                            .getStrImagePath());
                            // An image taller or wider than the full page is scaled to fit the box
                            // inside the margins, keeping its aspect ratio; for example 1000 by
                            // 900 points becomes 523 by about 471. An image that fits the page is
                            // added at its own size.
                            if (mImagePdfFile.getHeight() > pageHeight) {
                                mImagePdfFile.scaleToFit(scalePageWidth,
                                        scalePageHeight);
                            }
                            if (mImagePdfFile.getWidth() > pageWidth) {
                                mImagePdfFile.scaleToFit(scalePageWidth,
                                        scalePageHeight);
                            }
                            mImagePdfFile.setAlignment(Element.ALIGN_CENTER);
                            document.add(mImagePdfFile);
                            // Each picture gets its own page; a picture that fails to load is
                            // skipped and the rest carry on.
                            document.newPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    document.close();
                    break;
                case SUGARSYNC_AUTHENTICATION:

                    try {

                        getSharedPreferences(Tags.PREFS_NAME,
                                Context.MODE_APPEND);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case TEXTFILE:
                    getTextFileData(strFilePath, HomeActivity.this);
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            switch (type) {
                case CREATE_PDF:
                    // The task's dialog is closed, and FragmentSendFax opens on mRootPath plus the
                    // new name.
                    pr_dialog.dismiss();
                    mLinearLayoutMain.setVisibility(View.GONE);
                    mImageViewSetting.setVisibility(View.GONE);
                    Bundle mBundle = new Bundle();
                    Tags.IsFromDetail = false;
                    FragmentSendFax mFragmentSendFax = new FragmentSendFax();

                    mBundle.putString(getString(R.string.file_path), mRootPath
                            + fname);
                    mFragmentSendFax.setArguments(mBundle);
                    replaceFragment(mFragmentSendFax, true,
                            FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    mMyTextViewTitle.setText(R.string.lbl_title_sendfax);
                    break;
                case SUGARSYNC_AUTHENTICATION:
                    pr_dialog.dismiss();
                    break;
                case TEXTFILE:
                    // The name keeps its extension. For example, "/x/notes.txt" gives "notes.txt".
                    String strFileName = strFilePath.substring(
                            strFilePath.lastIndexOf("/") + 1,
                            strFilePath.length());
                    // FragmentSendFax receives the converted PDF as its path and the original text
                    // file name under "TextFileName".
                    pr_dialog.dismiss();
                    mLinearLayoutMain.setVisibility(View.GONE);
                    mImageViewSetting.setVisibility(View.GONE);
                    Bundle mTextBundle = new Bundle();
                    Tags.IsFromDetail = false;
                    FragmentSendFax mTextFragmentSendFax = new FragmentSendFax();

                    mTextBundle.putString(getString(R.string.file_path), mHiddenPath
                            + Tags.strFname);
                    mTextBundle.putString("TextFileName", strFileName);
                    mTextFragmentSendFax.setArguments(mTextBundle);
                    replaceFragment(mTextFragmentSendFax, true,
                            FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    mMyTextViewTitle.setText(R.string.lbl_title_sendfax);
                    break;
            }
        }
    }

    /**
     * Starts a FaxCredit task with the user id, a credit amount and a credit type; the new balance
     * comes back through mOnCountryCodeListener. Callers use it both to load the balance and to
     * add back refunded pages.
     */
    public void updateFaxCredits(String mFrom, String mCredits, String mType) {
        FaxCredit mFaxCredit = new FaxCredit(mFrom,
                this, true);
        mFaxCredit.setOnSelectModeListener(mOnCountryCodeListener);
        mFaxCredit.execute(Tags.GetUserId, mCredits, mType);

    }

    /**
     * Receives the balance as text: empty text becomes "0", then the text is shown and parsed into
     * Tags.CREDITS, so non-numeric text throws NumberFormatException.
     */
    OnCountryCodeListener mOnCountryCodeListener = new OnCountryCodeListener() {
        @Override
        public void onCodeSelection(String code) {
            if (code.length() <= 0)
                code = "0";
            mTextViewCredit.setText(code);
            Tags.CREDITS = Integer.parseInt(code);
        }
    };

    /**
     * Sends the queued fax ids to the server and applies each returned status to
     * mListFaxDataQueue, mListFaxData and the database, then refunds the pages of all failed faxes
     * in one credit update.
     */
    public class FaxConfirmation extends CustomAsyncTask<String, Void, Void> {
        /**
         * Status and queue values of the last matched result; they start at 0 and 1 and are
         * written into the database row for each match.
         */
        private int mStatus = 0;
        private int inQueue = 1;
        private String mStringClosing = "]}";
        /**
         * Wraps the comma-joined ids into the request body, so "12,15" becomes { "fax_id" :
         * [12,15]}.
         */
        private String mStringOpening = "{ \"fax_id\" : [";
        private SendFaxCheckStatusVO mSendFaxCheckStatusVO = new SendFaxCheckStatusVO();

        public FaxConfirmation(BaseAppCompactActivity mContext,
                               boolean showProgress) {
            super(FaxConfirmation.class.getSimpleName(), mContext, showProgress);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String mFaxIds = mStringOpening + params[0] + mStringClosing;
                mSendFaxCheckStatusVO = (SendFaxCheckStatusVO) mPostParseGet
                        .getSendFaxStatus(mFaxIds, mSendFaxCheckStatusVO);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            int mCreaditsToAddBack = 0;
            // A network error or any other error from the request only shows a toast, and nothing
            // is updated.
            if (mPostParseGet.isNetError) {
                showToast(getString(R.string.network_alert_title));
            } else if (mPostParseGet.isOtherError) {
                showToast("Other error.");
            } else {
                try {
                    if (mSendFaxCheckStatusVO != null) {
                        for (int j = 0; j < mSendFaxCheckStatusVO
                                .getResources().size(); j++) {
                            // For each server result, looks for the queued fax with the same id,
                            // ignoring case; results with no queued match are skipped.
                            ParsebleAddDataVo mParsebleAddData = null;
                            for (int i = 0; i < mListFaxDataQueue
                                    .size(); i++) {
                                SendFaxCheckStatusVO.CheckStatusVO mCheckStatusVO = mSendFaxCheckStatusVO
                                        .getResources().get(j);
                                if (mListFaxDataQueue
                                        .get(i)
                                        .getFax_id()
                                        .equalsIgnoreCase(mCheckStatusVO.getId())) {
                                    // Maps each server status onto the local columns. "success"
                                    // gives status 1 and queue 0. "failure" gives status 0 and
                                    // queue 0, and the fax's page count is added to the refund.
                                    // Any other status keeps the fax queued: status 0, queue 1.
                                    if (mCheckStatusVO.getStatus()
                                            .equalsIgnoreCase("success")) {
                                        mStatus = 1;
                                        inQueue = 0;
                                    } else if (mCheckStatusVO.getStatus()
                                            .equalsIgnoreCase("failure")) {
                                        // Each failed fax adds its page count to the refund, so
                                        // two failures of 3 and 2 pages refund 5.
                                        mCreaditsToAddBack += Integer
                                                .parseInt(mCheckStatusVO
                                                        .getNum_pages());
                                        mStatus = 0;
                                        inQueue = 0;
                                    } else {
                                        mStatus = 0;
                                        inQueue = 1;
                                    }
                                    mParsebleAddData = mListFaxDataQueue
                                            .get(i);
                                    mParsebleAddData.setStatus(String.valueOf(mStatus));
                                    mParsebleAddData.setQueue(String.valueOf(inQueue));
                                    break;
                                }
                            }
                            // The matched object replaces the fax with the same id in
                            // mListFaxData, or is appended if no entry has that id. The adapter is
                            // notified only when the fax list is on screen, and the full row is
                            // written back by fax id.
                            if (mParsebleAddData != null) {
                                int i = 0;
                                for (i = 0; i < mListFaxData
                                        .size(); i++) {
                                    if (mListFaxData
                                            .get(i)
                                            .getFax_id()
                                            .equalsIgnoreCase(
                                                    mParsebleAddData
                                                            .getFax_id())) {
                                        break;
                                    }
                                }
                                if (i < mListFaxData.size()) {
                                    mListFaxData.set(i,
                                            mParsebleAddData);
                                } else {
                                    mListFaxData.add(mParsebleAddData);
                                }
                                if (mListView.getAdapter() instanceof HomeActivity.Adpater_FaxData) {
                                    ((HomeActivity.Adpater_FaxData) mListView
                                            .getAdapter())
                                            .notifyDataSetChanged();
                                }
                                ContentValues mContentValues = new ContentValues();
                                mContentValues
                                        .put(DBHelper.mFieldSender_Name,
                                                mParsebleAddData
                                                        .getSender_name());
                                mContentValues.put(
                                        DBHelper.mFieldReceiver_Name,
                                        mParsebleAddData.getReceiver_name());
                                mContentValues
                                        .put(DBHelper.mFieldFile_Name,
                                                mParsebleAddData.getFilename());
                                mContentValues.put(DBHelper.mFieldSubject,
                                        mParsebleAddData.getSubject());
                                mContentValues.put(DBHelper.mFieldSender_FaxNo,
                                        mParsebleAddData.getSender_faxno());
                                mContentValues.put(
                                        DBHelper.mFieldReceiver_FaxNo,
                                        mParsebleAddData.getReceiver_faxno());
                                mContentValues.put(DBHelper.mFieldFlag,
                                        mParsebleAddData.getFlag());
                                mContentValues.put(DBHelper.mFieldDate,
                                        mParsebleAddData.getDate());
                                mContentValues.put(DBHelper.mFieldqueue, inQueue);
                                mContentValues.put(DBHelper.mFieldStatus,
                                        mStatus);
                                mContentValues.put(DBHelper.mFieldTotal_Pages,
                                        mParsebleAddData.getTotalpages());
                                mDbHelper
                                        .updateRecord(
                                                DBHelper.mTableFax_Master,
                                                mContentValues,
                                                DBHelper.mFieldFax_Id + "=?",
                                                new String[]{mParsebleAddData
                                                        .getFax_id()});

                            }
                        }
                    }
                    // The refund is sent once, after all results are handled, and only when it is
                    // positive.
                    if (mCreaditsToAddBack > 0) {
                        updateFaxCredits("fax confirmation",
                                String.valueOf(mCreaditsToAddBack),
                                Tags.CreditTypeAdd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
