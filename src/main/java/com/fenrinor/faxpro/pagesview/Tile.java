package com.fenrinor.faxpro.pagesview;

/**
 * One page of a document drawn at one zoom. Used as a map key, so two tiles of the same page and
 * zoom are equal.
 */
public class Tile {

    private final int mPage;
    /**
     * Zoom in percent: 100 draws the page at the provider's standard width.
     */
    private final int mZoom;

    public Tile(int page, int zoom) {
        this.mPage = page;
        this.mZoom = zoom;
    }

    /**
     * Zero-based page index.
     */
    public int getPage() {
        return mPage;
    }

    public int getZoom() {
        return mZoom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tile)) {
            return false;
        }
        Tile mTile = (Tile) o;
        return mPage == mTile.mPage && mZoom == mTile.mZoom;
    }

    @Override
    public int hashCode() {
        return 31 * mPage + mZoom;
    }
}
