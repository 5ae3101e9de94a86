/*
 * Dialog subclass whose constructor applies a theme and then a layout, and adds nothing else.
 */
package com.torlerix.owner.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog whose content is the given layout, set in the constructor, so callers can find its views
 * before show().
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layoutRes, int themeRes) {
		super(context, themeRes);
		setContentView(layoutRes);
	}
}
