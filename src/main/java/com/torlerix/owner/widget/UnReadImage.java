/*
 * A text view used as a badge whose count lives only in its displayed text.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Red unread badge showing a count. The count is read back from the text, so callers can subtract
 * what has been read.
 */
public class UnReadImage extends TextView {

	public UnReadImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUnreadText(String text) {
		setText(text);
	}

	/**
	 * A text that is not a number counts as 0.
	 */
	public int getTextCount() {
		try {
			// For example " 5 " reads 5, and the empty text left by clearData fails to parse and
			// reads 0.
			return Integer.parseInt(getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void clearData() {
		setText("");
	}
}
