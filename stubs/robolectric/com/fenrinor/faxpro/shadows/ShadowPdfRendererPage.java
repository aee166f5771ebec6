/*
 * Stand-in for the pages of Android's native PDF renderer (PDFium behind
 * android.graphics.pdf.PdfRenderer.Page), which the JVM host lacks: sizes come from
 * ShadowPdfRenderer (read from the file by iText) and render() paints the bitmap plain white.
 * Registered in robolectric.properties.
 */
package com.fenrinor.faxpro.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * PdfRenderer.Page on the JVM host: index and size of the page, a white render.
 */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {

    private int mIndex;
    private int mWidth;
    private int mHeight;
    private boolean isClosed;

    /**
     * The inner class's constructor: the renderer comes first.
     */
    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        ShadowPdfRenderer mShadowPdfRenderer = Shadow.extract(renderer);
        int[] mPageSize = mShadowPdfRenderer.getPageSize(index);
        mIndex = index;
        mWidth = mPageSize[0];
        mHeight = mPageSize[1];
    }

    @Implementation
    protected int getIndex() {
        return mIndex;
    }

    @Implementation
    protected int getWidth() {
        return mWidth;
    }

    @Implementation
    protected int getHeight() {
        return mHeight;
    }

    /**
     * Paints the whole bitmap white: there is no page content to draw here.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        throwIfClosed();
        destination.eraseColor(Color.WHITE);
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        isClosed = true;
    }

    private void throwIfClosed() {
        if (isClosed) {
            throw new IllegalStateException("Page already closed");
        }
    }
}
