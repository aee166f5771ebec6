package com.fenrinor.faxpro.pdfview;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.pagesview.OnImageRenderedListener;
import com.fenrinor.faxpro.pagesview.RenderingException;
import com.fenrinor.faxpro.pagesview.Tile;
import com.fenrinor.faxpro.views.MyTextViewTitle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * PDF viewer: shows every page of the file named by the intent_FileName extra, a name inside the
 * data folder, one page per row of a vertical list. Pages are drawn by a PdfPagesProvider as the
 * rows scroll into view. A missing or unreadable file shows a toast and closes the screen.
 */
public class ChooseFileActivity extends BaseAppCompactActivity implements
        AbsListView.OnScrollListener, OnImageRenderedListener {

    /**
     * The one zoom the list asks for: pages at the provider's standard width.
     */
    private static final int ZOOM = 100;

    private ListView mListViewPages;
    private PdfPagesAdapter mPdfPagesAdapter;
    private PdfPagesProvider mPdfPagesProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file);
        mMyTextViewTitle = (MyTextViewTitle) findViewById(R.id.activity_choose_file_textview_title);
        mListViewPages = (ListView) findViewById(R.id.activity_choose_file_listview_pages);
        findViewById(R.id.activity_choose_file_button_back).setOnClickListener(this);

        String mFileName = getIntent().getStringExtra(getString(R.string.intent_FileName));
        mMyTextViewTitle.setText(mFileName);
        File mFile = new File(Environment.getExternalStorageDirectory()
                + getString(R.string.path_faxpro_data) + mFileName);
        if (!mFile.isFile()) {
            showToast(getString(R.string.doc_alert_pdf_missing, mFileName));
            finish();
            return;
        }
        try {
            // The renderer takes over the descriptor and closes it when it is closed.
            PdfRenderer mPdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(mFile,
                    ParcelFileDescriptor.MODE_READ_ONLY));
            mPdfPagesProvider = new PdfPagesProvider(this, mPdfRenderer);
        } catch (IOException | SecurityException e) {
            // SecurityException: the file is password protected.
            e.printStackTrace();
            showToast(getString(R.string.doc_alert_pdf_unreadable, mFileName));
            finish();
            return;
        }
        mPdfPagesProvider.setOnImageRenderedListener(this);
        mPdfPagesAdapter = new PdfPagesAdapter();
        mListViewPages.setAdapter(mPdfPagesAdapter);
        // Every layout and scroll reports the visible rows, which asks the provider for them.
        mListViewPages.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_choose_file_button_back:
                finish();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks the provider for the visible pages plus getRenderAhead() pages on each side.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        int mRenderAhead = (int) mPdfPagesProvider.getRenderAhead();
        int mFirst = Math.max(0, firstVisibleItem - mRenderAhead);
        int mLast = Math.min(totalItemCount, firstVisibleItem + visibleItemCount + mRenderAhead);
        ArrayList<Tile> mTiles = new ArrayList<>();
        for (int i = mFirst; i < mLast; i++) {
            mTiles.add(new Tile(i, ZOOM));
        }
        mPdfPagesProvider.setVisibleTiles(mTiles);
    }

    @Override
    public void onImagesRendered(Map<Tile, Bitmap> tiles) {
        mPdfPagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRenderingException(RenderingException exception) {
        exception.printStackTrace();
        showToast(getString(R.string.doc_alert_pdf_render_error));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPdfPagesProvider != null) {
            mPdfPagesProvider.close();
        }
    }

    /**
     * One row per page. A page not drawn yet is a blank row as tall as the page will be, so only
     * the rows really on screen count as visible.
     */
    private class PdfPagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPdfPagesProvider.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return mPdfPagesProvider.getPageBitmap(new Tile(position, ZOOM));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChooseFileActivity.this)
                        .inflate(R.layout.row_pdf_page, parent, false);
            }
            ImageView mImageViewPage = (ImageView) convertView
                    .findViewById(R.id.row_pdf_page_imageview_page);
            Bitmap mBitmap = (Bitmap) getItem(position);
            mImageViewPage.setImageBitmap(mBitmap);
            if (mBitmap == null) {
                int[] mPageSize = mPdfPagesProvider.getPageSizes()[position];
                mImageViewPage.setMinimumHeight(parent.getWidth() * mPageSize[1] / mPageSize[0]);
            } else {
                mImageViewPage.setMinimumHeight(0);
            }
            return convertView;
        }
    }
}
