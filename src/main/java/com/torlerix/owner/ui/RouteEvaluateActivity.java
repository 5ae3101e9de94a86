/*
 * Shows the evaluation layout under a title bar whose back action finishes the Activity and whose
 * right button is hidden.
 */
package com.torlerix.owner.ui;

import android.os.Bundle;
import android.view.View;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.widget.TitleBar;

public class RouteEvaluateActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.carpool_evaluate);
		
	}
	
	public void initTop() {
		// mFriendTop is the base class's title bar and may be null, so it is configured only when
		// present.
		if (mFriendTop != null) {
			mFriendTop.setOperationListener(mOperationListener);
			mFriendTop.setRightBtnIsHide(View.GONE);
			mFriendTop.setTextTheme(getString(R.string.evaluate));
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
