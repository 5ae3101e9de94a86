/*
 * Shows the complaint-reason form from the shared carpool_complain layout with its refund section
 * made visible, fills each reason radio button from a string array, and closes when the title
 * bar's back action fires.
 */
package com.torlerix.owner.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.widget.TitleBar;

public class RouteApplyRefund extends BaseActivity {

	private String[] mReasonArray;
	private RadioGroup mReasonRadioGroup;
	private LinearLayout mRefund;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.carpool_complain);
		initTop();
		initViews();
	}

	public void initViews() {
		mReasonArray = getResources().getStringArray(
				R.array.carpool_complain_reason);
		mReasonRadioGroup = (RadioGroup) findViewById(R.id.rg_carPool_reason);
		mRefund = (LinearLayout) findViewById(R.id.li_money);
		// Only this screen reveals the refund block; RouteComplainActivity uses the same layout
		// without touching it.
		mRefund.setVisibility(View.VISIBLE);

		// Buttons are matched to reasons by index, so the array needs at least one entry per
		// child; with 4 buttons, entries 0 to 3 become their labels.
		int childCount = mReasonRadioGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			((RadioButton) mReasonRadioGroup.getChildAt(i))
					.setText(mReasonArray[i]);
		}
	}

	public void initTop() {
		if (mFriendTop != null) {
			mFriendTop.setOperationListener(mOperationListener);
			mFriendTop.setRightBtnIsHide(View.GONE);
			mFriendTop.setTextTheme(getString(R.string.routeDetail_complainOwner));
		}
	}

	TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {
		@Override
		public void operationEvent(View view) {

		}

		@Override
		public void backEvent() {
			finish();
		}

	};

}
