/*
 * Shows the complaint-reason form from the carpool_complain layout, labels each reason radio
 * button from a string array by position, and closes on the title bar's back action.
 */
package com.torlerix.owner.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.widget.TitleBar;

public class RouteComplainActivity extends BaseActivity {

	private String[] mReasonArray;
	private RadioGroup mReasonRadioGroup;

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

		int childCount = mReasonRadioGroup.getChildCount();
		// Child i takes reason i, so the array must hold at least as many entries as the group has
		// buttons, or indexing past its end throws.
		for (int i = 0; i < childCount; i++) {
			((RadioButton) mReasonRadioGroup.getChildAt(i))
					.setText(mReasonArray[i]);
		}
	}

	public void initTop() {
		// The title bar is wired only when the base class supplies one; otherwise no back handling
		// is set here.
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
