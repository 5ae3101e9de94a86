/*
 * Wraps one PopupWindow, created in the constructor, and configures it in two steps. First a
 * content view is supplied, either as a view or as a layout id. Then preShow applies the
 * background, full-width wrap-height size, and the focus and touch flags. The window field is
 * public, so the caller shows it after preShow, and dismiss closes it only while it is showing.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupMenu {


    protected Context mContext;
    protected WindowManager mPopupWindowManager;
    protected View mRootView;
    protected Drawable mBackground = null;
    public PopupWindow mPopupWindow;

    public PopupMenu(Context context) {

        mContext = context;
        mPopupWindow = new PopupWindow(context);


    }

    /**
     * Must follow one of the setContentView overloads, which set mRootView; otherwise it throws
     * before the window is touched.
     */
    public void preShow() {
        if (mRootView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        // without a custom background an empty BitmapDrawable is used
        if (mBackground == null) {
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            mPopupWindow.setBackgroundDrawable(mBackground);
        }
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);



    }

    public void setStyle(int style) {
        mPopupWindow.setAnimationStyle(style);
    }

    /**
     * The drawable is only stored here and reaches the window at the next preShow call, so setting
     * it after preShow has no effect until preShow runs again.
     */
    public void setBackgoundDrawable(Drawable backgroud) {
        mBackground = backgroud;
    }

    public void setContentView(View root) {
        mRootView = root;
        mPopupWindow.setContentView(root);
    }

    public void setContentView(int LayoutResID) {
        LayoutInflater inflator =
                (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated with no parent, so its root attributes are not resolved against a
        // container. The result goes through the view overload so that mRootView is set too.
        setContentView(inflator.inflate(LayoutResID, null));
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
