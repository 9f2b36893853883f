/*
 * Forces a RelativeLayout into a 3:2 width-to-height box by keeping the width from the normal
 * measure pass and replacing the height with two thirds of it, ignoring the parent's height spec.
 */
package com.zentevio.ccmradio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TubeLayout extends RelativeLayout {

    public TubeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TubeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();

        // Adding 0.5 before the int cast rounds to nearest, e.g. width 1000 gives 666.67 + 0.5, so
        // height 667.
        int height = (int)((double)width * 2/ 3 + 0.5);
        setMeasuredDimension(width, height);
    }
}
