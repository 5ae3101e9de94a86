/*
 * Asks for the login password of a registration in progress and hands it on. The phone number and
 * auth code come in as extras. Once the typed password passes FormatCheck, all three go to
 * Register_CallActivity, started with REQUESTCODE_FINISH. When that returns RESULT_OK, this screen
 * also sets RESULT_OK and finishes, so the whole flow closes together.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;

public class Register_PasswordActivity extends BaseActivity {

	private static final int REQUESTCODE_FINISH = 2;

	private Button mConfirmBtn;
	private EditText mPasswordEt;

	private String mPhoneNumber;
	private String mPasswrod;
	private String mAuthCode;

	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {

		@Override
		public void operationEvent(View v) {
			// The right title button, shown as cancel, reports RESULT_OK and finishes; the left
			// back button is hidden and its handler does nothing.
			Intent resultIntent = new Intent();
			Register_PasswordActivity.this.setResult(RESULT_OK, resultIntent);
			finish();
		}

		@Override
		public void backEvent() {
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registerPasswrod_btn_confirm: {
				confirmBtnOnClick();
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.register_password);

		// getIntentData returns true when the phone number or auth code is missing or malformed.
		if (getIntentData()) {
			finish();
		}
		initView();

		// RESULT_OK is preset, so leaving by the system back key also returns OK to the caller.
		Intent resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult : requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from Register_CallActivity chains the finish; any other result
		// leaves this screen open.
		if (REQUESTCODE_FINISH == requestCode && RESULT_OK == resultCode) {
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
			return;
		}
	}

	private boolean getIntentData() {
		boolean hasError = true;

		mPhoneNumber = getIntent().getStringExtra("phoneNumber");
		if (mPhoneNumber != null && FormatCheck.isPhoneNumber(mPhoneNumber)) {
			mAuthCode = getIntent().getStringExtra("AuthCode");
			if (mAuthCode != null && FormatCheck.isAuthCode(mAuthCode)) {
				hasError = false;
			}
		}
		return hasError;
	}

	private void initView() {
		mConfirmBtn = (Button) findViewById(R.id.registerPasswrod_btn_confirm);
		mConfirmBtn.setOnClickListener(mOnClickListener);
		mPasswordEt = (EditText) findViewById(R.id.registerPasswrod_et_password);
		setTitleBar(getString(R.string.setLoginPassword), mOperationListener);
		setTitleBarLeftBtnHide(true);
		setTitleBarRightBtnHide(false, getString(R.string.cancel));
	}

	/**
	 * 注册按钮点击事件
	 */
	private void confirmBtnOnClick() {

		String password = mPasswordEt.getText().toString();
		// Empty and malformed passwords get separate prompts; nothing is forwarded until
		// FormatCheck.isLoginPwd accepts it, the same check Register_CallActivity repeats on the
		// extra.
		if (Util.isEmpty(password)) {
			showToast(getString(R.string.password_null_prompt));
		} else if (!FormatCheck.isLoginPwd(password)) {
			showToast(getString(R.string.password_format_prompt));
		} else {
			mPasswrod = password;

			Intent intent = new Intent(mContext, Register_CallActivity.class);
			intent.putExtra("phoneNumber", mPhoneNumber);
			intent.putExtra("LoginPasswrod", mPasswrod);
			intent.putExtra("AuthCode", mAuthCode);
			startActivityForResult(intent, REQUESTCODE_FINISH);
		}

	}
}
