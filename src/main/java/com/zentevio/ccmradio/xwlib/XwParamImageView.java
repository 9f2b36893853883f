/*
 * An ImageView carrying a package-visible String param, initialised to empty, with the two
 * standard XML-inflation constructors.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XwParamImageView extends ImageView {

    String param = "";

    public XwParamImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XwParamImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
