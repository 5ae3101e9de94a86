/*
 * Adds nothing to ViewPager beyond the two-argument constructor that layout inflation calls.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's tab pager, declared in XML.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
