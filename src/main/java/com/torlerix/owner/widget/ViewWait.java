/*
 * Builds both areas in code rather than from a layout and stacks them in a centered vertical
 * layout. showProgressBar and showRefreshData keep exactly one of them visible. A tap on the retry
 * area switches back to the spinner before telling the listener, so each failure and retry
 * alternates the two.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlerix.owner.R;

/**
 * Placeholder shown in place of a list: a loading spinner, or after a failure a retry area that
 * asks for the data again when tapped. It starts with the spinner.
 */
public class ViewWait extends LinearLayout {

	/** The retry area; callers show and hide it directly. */
	public View mRefreshData;
	/** The loading area, spinner and tip; callers show and hide it directly. */
	public View progressBar;

	/**
	 * May stay null; a tap then only brings back the spinner.
	 */
	private DataAgainLoadListener mDataAgainLoadListener;

	public ViewWait(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		initViews(context);
	}

	private void initViews(Context context) {
		LinearLayout loading = new LinearLayout(context);
		loading.setOrientation(VERTICAL);
		loading.setGravity(Gravity.CENTER);
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.load_progress_interminate));
		loading.addView(bar);
		TextView tip = new TextView(context);
		tip.setText(R.string.load_tip);
		tip.setGravity(Gravity.CENTER);
		loading.addView(tip);
		progressBar = loading;
		// The loading area wraps its content while the retry area fills the parent, so a tap
		// anywhere in that space retries.
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout refresh = new LinearLayout(context);
		// A fixed id lets the retry area also be found by id.
		refresh.setId(R.id.refreshData);
		refresh.setOrientation(VERTICAL);
		refresh.setGravity(Gravity.CENTER);
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.loading);
		refresh.addView(image);
		TextView prompt = new TextView(context);
		prompt.setText(R.string.clickScreenGetData);
		prompt.setGravity(Gravity.CENTER);
		refresh.addView(prompt);
		TextView again = new TextView(context);
		again.setText(R.string.again_refresh);
		again.setGravity(Gravity.CENTER);
		refresh.addView(again);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner shows while the listener asks again; a new failure brings the retry
				// area back through showRefreshData.
				showProgressBar();
				if (mDataAgainLoadListener != null) {
					mDataAgainLoadListener.onLoadRefresh();
				}
			}
		});
		mRefreshData = refresh;
		addView(mRefreshData, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Both areas were added visible, so this call sets the starting state.
		showProgressBar();
	}

	public void setNetDataLoadListener(DataAgainLoadListener listener) {
		mDataAgainLoadListener = listener;
	}

	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
		// GONE rather than INVISIBLE, so the hidden area takes no space and the shown one stays
		// centered.
		mRefreshData.setVisibility(View.GONE);
	}

	public void showRefreshData() {
		progressBar.setVisibility(View.GONE);
		mRefreshData.setVisibility(View.VISIBLE);
	}

	/**
	 * Called when the retry area is tapped.
	 */
	public interface DataAgainLoadListener {
		public void onLoadRefresh();
	}
}
