package com.fenrinor.faxpro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.utils.Tags;
import com.fenrinor.faxpro.views.MyTextViewTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File browser over external storage, starting at its root. Folders come first, then files, each
 * sorted by name; a ".." row goes up, except at the storage root. Tapping a file returns
 * RESULT_OK with its absolute path under Tags.SOURCE_FILE_PATH.
 */
public class AndroidExplorer extends BaseAppCompactActivity implements AdapterView.OnItemClickListener {

    private ListView mListViewFiles;
    private File mFileRoot;
    /**
     * The files behind the rows, in row order; the ".." row holds the parent folder.
     */
    private ArrayList<File> mArrayListFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_android_explorer);
        mMyTextViewTitle = (MyTextViewTitle) findViewById(R.id.activity_android_explorer_textview_title);
        mListViewFiles = (ListView) findViewById(R.id.activity_android_explorer_listview_files);
        findViewById(R.id.activity_android_explorer_button_back).setOnClickListener(this);
        mListViewFiles.setOnItemClickListener(this);

        mFileRoot = Environment.getExternalStorageDirectory();
        getDirectory(mFileRoot);
    }

    /**
     * Lists the folder into the rows and shows its path as the title. An unreadable folder lists
     * as empty.
     */
    private void getDirectory(File mDirectory) {
        mMyTextViewTitle.setText(mDirectory.getPath());
        mArrayListFiles = new ArrayList<>();
        ArrayList<String> mArrayListNames = new ArrayList<>();
        if (!mDirectory.equals(mFileRoot)) {
            mArrayListFiles.add(mDirectory.getParentFile());
            mArrayListNames.add(getString(R.string.doc_explorer_parent));
        }

        File[] mFiles = mDirectory.listFiles();
        if (mFiles == null) {
            mFiles = new File[0];
        }
        // Folders before files, then by name ignoring case.
        Arrays.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File mFile1, File mFile2) {
                if (mFile1.isDirectory() != mFile2.isDirectory()) {
                    return mFile1.isDirectory() ? -1 : 1;
                }
                return mFile1.getName().compareToIgnoreCase(mFile2.getName());
            }
        });
        for (File mFile : mFiles) {
            mArrayListFiles.add(mFile);
            // Folders end with a slash so they stand apart from files.
            mArrayListNames.add(mFile.isDirectory() ? mFile.getName() + "/" : mFile.getName());
        }
        mListViewFiles.setAdapter(new ArrayAdapter<>(this, R.layout.row_explorer,
                R.id.row_explorer_textview_name, mArrayListNames));
    }

    /**
     * A folder (or "..") opens in place; a file is returned to the caller.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File mFile = mArrayListFiles.get(position);
        if (mFile.isDirectory()) {
            getDirectory(mFile);
        } else {
            Intent mIntent = new Intent();
            mIntent.putExtra(Tags.SOURCE_FILE_PATH, mFile.getAbsolutePath());
            setResult(RESULT_OK, mIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_android_explorer_button_back:
                finish();
                break;
        }
    }
}
