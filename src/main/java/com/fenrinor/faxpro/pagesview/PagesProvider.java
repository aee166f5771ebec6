/*
 * Abstract source of per-tile page bitmaps, the page count and the page sizes; the listener setter
 * is a no-op unless a subclass overrides it.
 */
package com.fenrinor.faxpro.pagesview;

import android.graphics.Bitmap;

import java.util.Collection;

public abstract class PagesProvider {

    public abstract Bitmap getPageBitmap(Tile tile);

    public abstract int getPageCount();

    public abstract int[][] getPageSizes();

    public abstract void setVisibleTiles(Collection<Tile> tiles);

    public void setOnImageRenderedListener(OnImageRenderedListener listener) {
    }

    public abstract float getRenderAhead();
}
