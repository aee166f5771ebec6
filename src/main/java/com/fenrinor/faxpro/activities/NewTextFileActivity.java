package com.fenrinor.faxpro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.views.MyTextViewTitle;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Text file screen in one of three modes, chosen by the Tags.TextFileOption extra.
 * Tags.TextFileCreate: name and text fields; Save writes name + ".txt" into the data folder and
 * returns RESULT_OK with the file's full path under Tags.Textnewfilepath. Tags.TextFileView: the
 * text of the file named by Tags.TextFilePath (a name inside the data folder), read-only.
 * Tags.TextFileEdit: that text editable; Save writes it back and closes the screen.
 */
public class NewTextFileActivity extends BaseAppCompactActivity {

    private EditText mEditTextFileName;
    private EditText mEditTextFileText;
    private TextView mTextViewFileText;
    /**
     * Data folder path, ending with a slash.
     */
    private String mRootPath;
    /**
     * The file shown or edited; null while creating.
     */
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_text_file);
        mMyTextViewTitle = (MyTextViewTitle) findViewById(R.id.activity_new_text_file_textview_title);
        mEditTextFileName = (EditText) findViewById(R.id.activity_new_text_file_edittext_name);
        mEditTextFileText = (EditText) findViewById(R.id.activity_new_text_file_edittext_text);
        mTextViewFileText = (TextView) findViewById(R.id.activity_new_text_file_textview_text);
        View mViewSave = findViewById(R.id.activity_new_text_file_textview_save);
        mViewSave.setOnClickListener(this);
        findViewById(R.id.activity_new_text_file_button_back).setOnClickListener(this);

        mRootPath = Environment.getExternalStorageDirectory()
                + getString(R.string.path_faxpro_data);
        String mStringOption = getIntent().getStringExtra(Tags.TextFileOption);
        if (Tags.TextFileCreate.equals(mStringOption)) {
            mMyTextViewTitle.setText(R.string.doc_title_new_text_file);
            return;
        }

        // View and Edit show an existing file: no name field.
        String mFileName = getIntent().getStringExtra(Tags.TextFilePath);
        mFile = new File(mRootPath + mFileName);
        mMyTextViewTitle.setText(mFileName);
        mEditTextFileName.setVisibility(View.GONE);
        String mText = readFile(mFile);
        if (Tags.TextFileEdit.equals(mStringOption)) {
            mEditTextFileText.setText(mText);
        } else {
            mEditTextFileText.setVisibility(View.GONE);
            mViewSave.setVisibility(View.GONE);
            findViewById(R.id.activity_new_text_file_scrollview_text).setVisibility(View.VISIBLE);
            mTextViewFileText.setText(mText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_new_text_file_button_back:
                finish();
                break;
            case R.id.activity_new_text_file_textview_save:
                save();
                break;
        }
    }

    /**
     * Create: checks the name and text, writes the new file and returns its path. Edit: checks the
     * text and writes it over the file. An empty field or a failed write shows an alert and keeps
     * the screen open.
     */
    private void save() {
        String mText = mEditTextFileText.getText().toString();
        if (mFile == null) {
            String mName = mEditTextFileName.getText().toString().trim();
            if (mName.length() == 0) {
                mCommonMethods.showAlertDialog(R.string.app_name, R.string.doc_alert_file_name_empty);
                return;
            }
            if (mText.trim().length() == 0) {
                mCommonMethods.showAlertDialog(R.string.app_name, R.string.doc_alert_file_text_empty);
                return;
            }
            // writeFile creates the data folder when it is missing.
            File mNewFile = new File(mRootPath + mName + ".txt");
            if (writeFile(mNewFile, mText)) {
                Intent mIntent = new Intent();
                mIntent.putExtra(Tags.Textnewfilepath, mNewFile.getAbsolutePath());
                setResult(RESULT_OK, mIntent);
                finish();
            }
        } else {
            if (mText.trim().length() == 0) {
                mCommonMethods.showAlertDialog(R.string.app_name, R.string.doc_alert_file_text_empty);
                return;
            }
            if (writeFile(mFile, mText)) {
                finish();
            }
        }
    }

    /**
     * Whole text of the file, in the platform charset as HomeActivity reads it. A read error is
     * logged and gives an empty text.
     */
    private String readFile(File mFileToRead) {
        try {
            return FileUtils.readFileToString(mFileToRead, Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Replaces the file's content with the text, creating missing parent folders. On failure shows
     * an alert and returns false.
     */
    private boolean writeFile(File mFileToWrite, String mText) {
        try {
            FileUtils.writeStringToFile(mFileToWrite, mText, Charset.defaultCharset());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            mCommonMethods.showAlertDialog(R.string.app_name, R.string.doc_alert_file_save_error);
            return false;
        }
    }
}
