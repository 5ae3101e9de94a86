/*
 * Turns vertical drags into header growth at the top of the list and into a wider bottom margin
 * under the footer content at the bottom, both scaled down by OFFSET_RADIO. Header and footer each
 * move among normal, ready and loading states. On release, a header taller than its content starts
 * a refresh, and a footer margin above PULL_LOAD_MORE_DELTA starts a load; both are reported
 * through IXListViewListener. The caller ends them with stopRefresh and stopLoadMore. Until
 * stopRefresh the header stays open, and until stopLoadMore further loads are refused.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.R;

/**
 * ListView with a pull-to-refresh header row and a load-more footer row. Both rows are added in
 * the constructor and never removed, so an item's data index is always position - 1 and the last
 * data row is getAdapter().getCount() - 2, whether or not refresh or load-more is enabled.
 */
public class XListView extends ListView {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** Finger travel is divided by this, so the header follows the finger at a slower pace. */
	private static final float OFFSET_RADIO = 1.8f;
	/** Pull-up distance in pixels beyond which a release loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private View mHeaderViewContent;
	private View mHeaderArrowView;
	private View mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	/** Height of the header content: pulled beyond it, a release refreshes. */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;

	private LinearLayout mFooterView;
	private View mFooterViewContent;
	private View mFooterProgressBar;
	private TextView mFooterHintTextView;

	private boolean mEnablePullRefresh = true;
	/**
	 * True from startRefresh until stopRefresh; while set, drags no longer switch the header's
	 * hint, and resetHeaderHeight keeps the content open.
	 */
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	/**
	 * True from startLoadMore until stopLoadMore or setPullLoadEnable; while set, startLoadMore
	 * refuses a second load.
	 */
	private boolean mPullLoading = false;
	private boolean mNotNeedLoadFootView = false;

	/**
	 * Raw Y of the previous touch event; -1 means no gesture, and it is set back to -1 on up or
	 * cancel.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrowView = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Read from the content's layout params, so the layout must give it a fixed pixel height;
		// WRAP_CONTENT and MATCH_PARENT are negative constants here.
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		// The header row stays in the list at zero height until it is pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Added in the constructor, before any setAdapter call, which older platform versions
		// require for header rows.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterViewContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintTextView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden until setPullLoadEnable(true); the row itself stays.
		mFooterViewContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Disabled, the header row stays in the list but can no longer be pulled open.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Enabled, the footer shows its hint and a click on it loads more. Either way a load in
	 * progress is ended.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		if (enable) {
			setFooterState(STATE_NORMAL);
			mFooterViewContent.setVisibility(mNotNeedLoadFootView ? View.GONE : View.VISIBLE);
			// The listener is set again on each enable, so a footer click and a pull both go
			// through startLoadMore.
			mFooterViewContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterViewContent.setVisibility(View.GONE);
			mFooterViewContent.setOnClickListener(null);
		}
	}

	/**
	 * True keeps the footer hidden even while load-more is enabled.
	 */
	public void setNotNeedLoadFootView(boolean notNeed) {
		mNotNeedLoadFootView = notNeed;
		if (notNeed) {
			mFooterViewContent.setVisibility(View.GONE);
		} else if (mEnablePullLoad) {
			mFooterViewContent.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/**
	 * Closes the header after a refresh. Does nothing when no refresh is running.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The flag is cleared first so resetHeaderHeight closes the header to 0 instead of
			// holding it at the content height.
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * Returns the footer to its normal hint after a load. Does nothing when no load is running.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A load in progress or a disabled footer turns both clicks and pulls into no-ops.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		// Skipping a repeat keeps every move event from resetting the hint and arrow.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrowView.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrowView.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// The arrow points up while a release would refresh.
			mHeaderArrowView.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintTextView.setVisibility(View.INVISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintTextView.setVisibility(View.VISIBLE);
			mFooterHintTextView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// Clamped so an upward drag can shrink the header to nothing but never below.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// Example with a 60 px header content: a 108 px downward drag adds 108 / 1.8 = 60,
			// which is not above 60, so the hint stays normal; one pixel more makes it ready.
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the growing header at the top.
		setSelection(0);
	}

	/**
	 * A running refresh keeps the header content open; otherwise the header closes.
	 */
	private void resetHeaderHeight() {
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterViewContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		// An upward drag gives a positive delta here, which widens the space below the footer
		// content.
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
		if (!mPullLoading) {
			// For example 99 px upward adds 55, above 50, so the hint says a release will load; 90
			// px adds exactly 50 and stays normal.
			setFooterState(getFooterBottomMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down event never reached this method, so the first move measures
		// from itself rather than from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is checked first, and once open it also follows upward drags so it can
			// shrink back. The footer branch needs the last visible position to be getCount() - 1,
			// the footer row itself.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mNotNeedLoadFootView && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up or cancel: a header pulled far enough refreshes, a footer pulled far enough loads.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release during a running refresh starts nothing new; resetHeaderHeight then
				// returns the header to the content height.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// startLoadMore itself rejects the load when load-more is disabled or already
				// running.
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The margin always snaps back; a running load is shown by the footer's progress
				// bar, not by the pull.
				setFooterBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Callbacks of the header pull and the footer load.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
