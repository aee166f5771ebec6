/*
 * Callback for delivering a batch of rendered tile bitmaps, or a rendering failure.
 */
package com.fenrinor.faxpro.pagesview;

import android.graphics.Bitmap;

import java.util.Map;

public interface OnImageRenderedListener {
    void onImagesRendered(Map<Tile, Bitmap> tiles);

    void onRenderingException(RenderingException exception);
}
