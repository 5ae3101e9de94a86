package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Red unread badge showing a count. The count is kept as a number, so callers can subtract what
 * has been read.
 */
public class UnReadImage extends TextView {

	private int mCount;

	public UnReadImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A text that is not a number counts as 0.
	 */
	public void setUnreadText(String text) {
		setText(text);
		try {
			mCount = Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			mCount = 0;
		}
	}

	public int getTextCount() {
		return mCount;
	}

	public void clearData() {
		mCount = 0;
		setText("");
	}
}
