/*
 * A Button that makes itself non-focusable from either XML-inflation constructor; disableFocus
 * does only that and ignores its Context argument.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class XwIndexButton extends Button {

    private int index = -1;

    public XwIndexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableFocus(context);
    }

    public XwIndexButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableFocus(context);
    }

    private void disableFocus(Context context) {
        this.setFocusable(false);
    }
}
