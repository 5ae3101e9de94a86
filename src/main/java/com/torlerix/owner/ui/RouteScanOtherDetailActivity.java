/*
 * Shows the route_scanother_detail layout under the inherited top bar and attaches a title-bar
 * listener whose operation and back callbacks do nothing.
 */
package com.torlerix.owner.ui;

import android.os.Bundle;
import android.view.View;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.widget.TitleBar;

public class RouteScanOtherDetailActivity extends BaseActivity {
	private boolean mNeedTop = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(mNeedTop);
		setContentView(R.layout.route_scanother_detail);
		initTop();
	}
	
	public void initTop() {
		// mFriendTop is inherited and may be null, so the listener is attached only when the bar
		// exists.
		if (mFriendTop != null) {
			mFriendTop
					.setOperationListener(mOerationListener);
		}

	}

	public TitleBar.OperationListener mOerationListener = new TitleBar.OperationListener() {

		@Override
		public void operationEvent(View view) {
		}

		@Override
		public void backEvent() {
		}

	};
}
