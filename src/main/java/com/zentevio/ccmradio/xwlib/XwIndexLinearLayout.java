/*
 * A LinearLayout holding a private index starting at -1; both XML-inflation constructors route
 * through init, whose body is empty.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XwIndexLinearLayout extends LinearLayout {

    private int index = -1;

    public XwIndexLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XwIndexLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }
}
