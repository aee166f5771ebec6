package com.fenrinor.faxpro.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used as the title of every screen: bold, so a title stands apart from the text below
 * it.
 */
public class MyTextViewTitle extends TextView {

    public MyTextViewTitle(Context context) {
        this(context, null);
    }

    public MyTextViewTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
