package com.fenrinor.faxpro.pdfview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;

import com.fenrinor.faxpro.activities.BaseAppCompactActivity;
import com.fenrinor.faxpro.pagesview.OnImageRenderedListener;
import com.fenrinor.faxpro.pagesview.PagesProvider;
import com.fenrinor.faxpro.pagesview.RenderingException;
import com.fenrinor.faxpro.pagesview.Tile;
import com.fenrinor.faxpro.utils.CustomAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Draws the pages of an open PdfRenderer as white-backed bitmaps PAGE_WIDTH pixels wide (at zoom
 * 100), keeping each page's aspect ratio. Pages are drawn in the background and kept while they
 * are visible; the listener hears about each batch on the UI thread.
 */
public class PdfPagesProvider extends PagesProvider {

    /**
     * Bitmap width of a page at zoom 100, in pixels.
     */
    public static final int PAGE_WIDTH = 600;

    private final BaseAppCompactActivity mActivity;
    /**
     * Used by one thread at a time: every access is synchronized on it.
     */
    private final PdfRenderer mPdfRenderer;
    private final int[][] mPageSizes;
    private final Map<Tile, Bitmap> mBitmapCache = new HashMap<>();
    /**
     * Tiles handed to a render task that has not finished yet, so they are not asked for twice.
     */
    private final Set<Tile> mPendingTiles = new HashSet<>();
    private OnImageRenderedListener mOnImageRenderedListener;
    private boolean isClosed = false;

    /**
     * Reads every page's size at once, on the calling thread. The renderer stays owned by the
     * caller, which closes it through close().
     */
    public PdfPagesProvider(BaseAppCompactActivity mActivity, PdfRenderer mPdfRenderer) {
        this.mActivity = mActivity;
        this.mPdfRenderer = mPdfRenderer;
        synchronized (mPdfRenderer) {
            mPageSizes = new int[mPdfRenderer.getPageCount()][];
            for (int i = 0; i < mPageSizes.length; i++) {
                PdfRenderer.Page mPage = mPdfRenderer.openPage(i);
                mPageSizes[i] = new int[]{mPage.getWidth(), mPage.getHeight()};
                mPage.close();
            }
        }
    }

    /**
     * The cached bitmap of the tile, or null until setVisibleTiles has had it drawn.
     */
    @Override
    public Bitmap getPageBitmap(Tile tile) {
        return mBitmapCache.get(tile);
    }

    @Override
    public int getPageCount() {
        return mPageSizes.length;
    }

    /**
     * {width, height} of each page in points (1/72 inch), indexed by page.
     */
    @Override
    public int[][] getPageSizes() {
        return mPageSizes;
    }

    /**
     * Drops the cached bitmaps of tiles no longer visible and starts drawing the visible ones not
     * yet cached nor already being drawn. Call on the UI thread.
     */
    @Override
    public void setVisibleTiles(Collection<Tile> tiles) {
        mBitmapCache.keySet().retainAll(tiles);
        ArrayList<Tile> mTilesToRender = new ArrayList<>();
        for (Tile mTile : tiles) {
            if (!mBitmapCache.containsKey(mTile) && !mPendingTiles.contains(mTile)) {
                mTilesToRender.add(mTile);
            }
        }
        if (!mTilesToRender.isEmpty()) {
            mPendingTiles.addAll(mTilesToRender);
            new RenderTiles(mActivity, mTilesToRender).execute();
        }
    }

    @Override
    public void setOnImageRenderedListener(OnImageRenderedListener listener) {
        mOnImageRenderedListener = listener;
    }

    /**
     * Pages drawn beyond each end of the visible ones.
     */
    @Override
    public float getRenderAhead() {
        return 1f;
    }

    /**
     * Closes the renderer once no page is being drawn. Render tasks still queued then draw
     * nothing.
     */
    public void close() {
        synchronized (mPdfRenderer) {
            isClosed = true;
            mPdfRenderer.close();
        }
    }

    /**
     * Draws one tile: a white bitmap of the page's aspect ratio, with the page scaled onto it.
     */
    private Bitmap renderTile(Tile mTile) {
        PdfRenderer.Page mPage = mPdfRenderer.openPage(mTile.getPage());
        int mWidth = PAGE_WIDTH * mTile.getZoom() / 100;
        int mHeight = mWidth * mPage.getHeight() / mPage.getWidth();
        Bitmap mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(Color.WHITE);
        mPage.render(mBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        mPage.close();
        return mBitmap;
    }

    /**
     * Draws its tiles in the background without a progress dialog, then caches them and tells the
     * listener. An error stops the batch and reaches the listener as a RenderingException.
     */
    private class RenderTiles extends CustomAsyncTask<Void, Void, Map<Tile, Bitmap>> {

        private final ArrayList<Tile> mTiles;
        private RenderingException mRenderingException;

        RenderTiles(BaseAppCompactActivity mActivity, ArrayList<Tile> mTiles) {
            super(RenderTiles.class.getSimpleName(), mActivity, false);
            this.mTiles = mTiles;
        }

        @Override
        protected Map<Tile, Bitmap> doInBackground(Void... params) {
            Map<Tile, Bitmap> mRendered = new HashMap<>();
            try {
                synchronized (mPdfRenderer) {
                    if (!isClosed) {
                        for (Tile mTile : mTiles) {
                            mRendered.put(mTile, renderTile(mTile));
                        }
                    }
                }
            } catch (RuntimeException e) {
                mRenderingException = new RenderingException(e);
            }
            return mRendered;
        }

        @Override
        protected void onPostExecute(Map<Tile, Bitmap> mRendered) {
            super.onPostExecute(mRendered);
            mPendingTiles.removeAll(mTiles);
            mBitmapCache.putAll(mRendered);
            if (mOnImageRenderedListener != null) {
                if (mRenderingException != null) {
                    mOnImageRenderedListener.onRenderingException(mRenderingException);
                } else if (!mRendered.isEmpty()) {
                    mOnImageRenderedListener.onImagesRendered(mRendered);
                }
            }
        }
    }
}
