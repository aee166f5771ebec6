/*
 * Stand-in for Android's native PDF renderer (PDFium behind android.graphics.pdf.PdfRenderer),
 * which the JVM host lacks: under Robolectric the real constructor fails in native code. This
 * shadow reads the page count and page sizes from the file itself with iText's PdfReader; its
 * pages (ShadowPdfRendererPage) draw as plain white. Registered in robolectric.properties.
 */
package com.fenrinor.faxpro.shadows;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * PdfRenderer on the JVM host: the document's pages and their sizes in points, as PDFium would
 * report them. Like the real one it owns the descriptor (closed on close() or when opening fails)
 * and refuses use after close.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer mRealPdfRenderer;
    private ParcelFileDescriptor mInput;
    /**
     * {width, height} in points per page, page rotation applied.
     */
    private int[][] mPageSizes;
    private boolean isClosed;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        mInput = input;
        try {
            // Positional reads leave the descriptor's own offset alone; the stream is not closed,
            // since that would close the descriptor.
            FileChannel mFileChannel = new FileInputStream(input.getFileDescriptor()).getChannel();
            ByteBuffer mByteBuffer = ByteBuffer.allocate((int) mFileChannel.size());
            int mRead = 0;
            while (mByteBuffer.hasRemaining() && mRead >= 0) {
                mRead = mFileChannel.read(mByteBuffer, mByteBuffer.position());
            }
            PdfReader mPdfReader = new PdfReader(mByteBuffer.array());
            mPageSizes = new int[mPdfReader.getNumberOfPages()][];
            for (int i = 0; i < mPageSizes.length; i++) {
                Rectangle mRectangle = mPdfReader.getPageSizeWithRotation(i + 1);
                mPageSizes[i] = new int[]{(int) mRectangle.getWidth(), (int) mRectangle.getHeight()};
            }
            mPdfReader.close();
        } catch (IOException e) {
            input.close();
            throw e;
        }
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return mPageSizes.length;
    }

    /**
     * A Page whose constructor runs ShadowPdfRendererPage's, which reads its size from here.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (index < 0 || index >= mPageSizes.length) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, mRealPdfRenderer),
                ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        isClosed = true;
        try {
            mInput.close();
        } catch (IOException e) {
            // closed quietly, as the real renderer does
        }
    }

    /**
     * {width, height} in points of the page at index.
     */
    int[] getPageSize(int index) {
        return mPageSizes[index];
    }

    private void throwIfClosed() {
        if (isClosed) {
            throw new IllegalStateException("Document already closed");
        }
    }
}
