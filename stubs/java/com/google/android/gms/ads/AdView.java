/*
 * Stand-in for Google Play services' banner ad view, which is not served here. It is an empty
 * container: no ad network is reached, so no ad ever shows in it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
