/*
 * An ImageView carrying a package-visible int index, starting at -1, with the two standard
 * XML-inflation constructors.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XwIndexImageView extends ImageView {

    int index = -1;

    public XwIndexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XwIndexImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
