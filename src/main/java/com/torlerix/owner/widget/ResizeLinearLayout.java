/*
 * A LinearLayout that lets the superclass handle each size change first, then logs it and passes
 * the new and old width and height unchanged to one registered listener.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torlerix.owner.util.LogUtil;

/**
 * LinearLayout that reports size changes to a listener.
 */
public class ResizeLinearLayout extends LinearLayout {
    private static final String TAG = ResizeLinearLayout.class
            .getCanonicalName();
    private ResizeLinearLayoutListener mResizeLinearLayoutListener;

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.log(TAG, "ResizeRelativeLayout onSizeChanged ............");
        // With no listener registered only the log line runs; setListener replaces any earlier
        // listener, and passing null turns forwarding off.
        if (mResizeLinearLayoutListener != null) {
            mResizeLinearLayoutListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setListener(ResizeLinearLayoutListener l) {
        mResizeLinearLayoutListener = l;
    }

    public interface ResizeLinearLayoutListener {
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
