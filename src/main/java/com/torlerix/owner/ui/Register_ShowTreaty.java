/*
 * Shows the registration treaty in a WebView loaded from a remote page. The agree button returns
 * RESULT_OK to the caller, which ticks the treaty checkbox. The back button finishes without
 * setting a result, so the caller gets Android's default cancelled result.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.widget.TitleBar;

/**
 * @description register treaty page
 */
public class Register_ShowTreaty extends BaseActivity {
	private WebView mTreatyContentWv;
	private Button mAgreeBtn;

	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {

		public void operationEvent(View view) {

		}

		public void backEvent() {
			finish();
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registerShowTreaty_btn_agree:
				// The intent carries no extras; only the OK result code matters to the caller.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasTop(true);
		setContentView(R.layout.register_show_treaty);

		initView();
	}

	private void initView() {
		mAgreeBtn = (Button) findViewById(R.id.registerShowTreaty_btn_agree);
		mAgreeBtn.setOnClickListener(mOnClickListener);

		mTreatyContentWv = (WebView) findViewById(R.id.registerShowTreaty_wv_treatyContent);
		mTreatyContentWv.loadUrl("http://www.owner-service.example/user/protocol");
		mTreatyContentWv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// A colour value of 0 is fully transparent ARGB, so the layout behind the WebView shows
		// through.
		mTreatyContentWv.setBackgroundColor(0); // 设置背景
		setTitleBar(getString(R.string.registerTreaty), mOperationListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
