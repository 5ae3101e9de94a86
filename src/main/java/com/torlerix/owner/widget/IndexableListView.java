/*
 * Draws an index bar over the list in draw() and handles touches on it in onInterceptTouchEvent
 * and onTouchEvent. Sections are read fresh from the adapter on every draw and touch, so a new
 * adapter or section list shows without extra calls. mIsIndexing marks a drag that began on the
 * bar, and mCurrentSection the letter under it, -1 for none; selectSection updates both the list
 * position and the preview.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with a letter index bar down its right edge, drawn from the sections of a
 * SectionIndexer adapter. Touching a letter jumps to its section and shows the letter large in the
 * middle. setFastScrollEnabled turns the bar on and off in place of the platform's fast scroller.
 */
public class IndexableListView extends ListView {

	private boolean mIsIndexEnabled = false;
	private boolean mIsIndexing = false;
	private int mCurrentSection = -1;
	/**
	 * mDensity turns dp into pixels for the bar and preview; mScaledDensity turns sp into pixels
	 * for text, so letters follow the user's font size.
	 */
	private float mDensity;
	private float mScaledDensity;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIsIndexEnabled = enabled;
		invalidate();
	}

	/**
	 * Null when the adapter is not a SectionIndexer or has no sections; every caller treats null
	 * as no bar.
	 */
	private String[] getSections() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof SectionIndexer) {
			Object[] sections = ((SectionIndexer) adapter).getSections();
			if (sections != null && sections.length > 0) {
				String[] result = new String[sections.length];
				for (int i = 0; i < sections.length; i++) {
					result[i] = String.valueOf(sections[i]);
				}
				return result;
			}
		}
		return null;
	}

	/** The bar: 20dp wide, 5dp in from the right, top and bottom. */
	private RectF getIndexBarRect() {
		// Example: 480 px wide at density 2 gives a margin of 10 and a bar from x 430 to 470.
		float margin = 5 * mDensity;
		return new RectF(getWidth() - margin - 20 * mDensity, margin, getWidth() - margin, getHeight() - margin);
	}

	@Override
	public void draw(Canvas canvas) {
		// The list is drawn first so the bar and preview lie on top of the rows.
		super.draw(canvas);
		String[] sections = getSections();
		if (!mIsIndexEnabled || sections == null) {
			return;
		}
		RectF bar = getIndexBarRect();
		// Darker while a finger is on the bar.
		mPaint.setColor(Color.argb(mIsIndexing ? 96 : 32, 0, 0, 0));
		canvas.drawRoundRect(bar, 5 * mDensity, 5 * mDensity, mPaint);

		float sectionHeight = bar.height() / sections.length;
		mPaint.setColor(Color.DKGRAY);
		// Capped at the slot height so letters do not overlap when there are many sections.
		mPaint.setTextSize(Math.min(12 * mScaledDensity, sectionHeight));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < sections.length; i++) {
			// Centres each letter in its slot. Ascent is negative, so with a 30 px slot, ascent
			// -20 and descent 5, the baseline sits 22.5 px below the slot's top.
			float y = bar.top + sectionHeight * i + (sectionHeight - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(sections[i], bar.centerX(), y, mPaint);
		}

		// The range check keeps a stale index from reaching past a shorter section list.
		if (mIsIndexing && mCurrentSection >= 0 && mCurrentSection < sections.length) {
			float size = 60 * mDensity;
			RectF preview = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2,
					(getHeight() + size) / 2);
			mPaint.setColor(Color.argb(160, 0, 0, 0));
			canvas.drawRoundRect(preview, 5 * mDensity, 5 * mDensity, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(40 * mScaledDensity);
			canvas.drawText(sections[mCurrentSection], preview.centerX(),
					preview.centerY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsIndexEnabled && ev.getAction() == MotionEvent.ACTION_DOWN && getSections() != null
				&& getIndexBarRect().contains(ev.getX(), ev.getY())) {
			// Taking the down event here keeps list rows from seeing a touch meant for the bar and
			// routes the gesture to onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		String[] sections = getSections();
		if (mIsIndexEnabled && sections != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getIndexBarRect().contains(ev.getX(), ev.getY())) {
					mIsIndexing = true;
					selectSection(sections, ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began off the bar never selects, even if it crosses the bar.
				if (mIsIndexing) {
					selectSection(sections, ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsIndexing) {
					mIsIndexing = false;
					// Resetting to -1 hides the preview and makes the next touch jump again, even
					// to the same letter.
					mCurrentSection = -1;
					invalidate();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void selectSection(String[] sections, float y) {
		RectF bar = getIndexBarRect();
		// Example: bar top 10, height 520 and 26 sections give 20 px slots; y 75 gives 65 / 20 =
		// 3.25, so section 3.
		int section = (int) ((y - bar.top) / (bar.height() / sections.length));
		// Clamps drags above or below the bar to the first or last section.
		section = Math.max(0, Math.min(sections.length - 1, section));
		// Jumps only when the letter changes, so moving within one slot does not reset the list.
		if (section != mCurrentSection) {
			mCurrentSection = section;
			setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
		}
		invalidate();
	}
}
