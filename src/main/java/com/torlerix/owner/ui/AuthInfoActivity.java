/*
 * Shows the user's identity, driving-licence and car authentication entries, using state read from
 * the "USERINFO" shared preferences. onCreate calls initData to load each status plus either the
 * display value or the pending record id, then initView binds the rows to one click listener and
 * fills the text views. Tapping a row that has not passed opens its sub-screen for a result.
 * onActivityResult then re-reads that status and record id into the same fields initData set.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.Util;

/**
 * 认证信息
 * 
 */
public class AuthInfoActivity extends BaseActivity {
	/**
	 * These codes tell onActivityResult which sub-screen returned, so they must stay distinct.
	 */
	private static final int REQUESTCODE_IDENTITY_AUTH = 1;
	private static final int REQUESTCODE_DRIVING_AUTH = 2;

	private ImageButton mTitleLeftImgBtn;

	private RelativeLayout mIdentityAuthRl;
	private RelativeLayout mDrivingLicenceAuthRl;
	private RelativeLayout mCarAuthRl;

	/** 认证信息相关 */

	private TextView mIdentityNoTv;
	private TextView mCarNumberTv;
	private TextView mValidityTv;

	/**
	 * Filled from preferences with a default of 0 when the key is absent.
	 */
	private int mIdentityAuthStatus;
	private int mDrivingLicenseAuthStatus;
	/** 身份证认证相关 */
	private String mIdentityNo;
	/**
	 * Set only when the identity status is 2, and passed to the sub-screen as an extra when the
	 * row is tapped.
	 */
	private String mIdentityAuthRecordId;
	/** 驾照认证相关 */
	private String mCarNumber;
	private String mValidity;
	private String mDrivingLicenseAuthRecordId;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBtn_authInfo_titleLeft:
				finish();
				break;
			case R.id.rl_authInfo_identityAuth:
				// A status of 1 only shows a toast. Any other value, such as 0 or 2, opens the
				// identity screen for a result.
				if (mIdentityAuthStatus == 1) {
					showToast(getString(R.string.identityAuth_pass_prompt));
				}
				else {
					Intent mIntent5 = new Intent(mContext, AuthInfo_IdentityAuthActivity.class);
					// The extra is added only when the id is non-empty, so a user with status 0
					// gets no extra.
					if (!Util.isEmpty(mIdentityAuthRecordId))
						mIntent5.putExtra("IdentityAuthRecordId", mIdentityAuthRecordId);
					startActivityForResult(mIntent5, REQUESTCODE_IDENTITY_AUTH);
				}
				break;
			case R.id.rl_authInfo_carAuth:
				// Opened through transfer with no request code, so nothing on this screen is
				// re-read when it returns.
				transfer(AuthInfo_CarAuthActivity.class);
				break;
			case R.id.rl_authInfo_drivingLicenceAuth:
				if (mDrivingLicenseAuthStatus == 1) {
					showToast(getString(R.string.identityAuth_pass_prompt));
				}
				else {
					Intent mIntent6 = new Intent(mContext, AuthInfo_DrivingAuthActivity.class);
					if (!Util.isEmpty(mDrivingLicenseAuthRecordId))
						mIntent6.putExtra("DrivingAuthRecordId", mDrivingLicenseAuthRecordId);
					startActivityForResult(mIntent6, REQUESTCODE_DRIVING_AUTH);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_info);
		// initData returns true on every path, so initView always runs after it.
		boolean mIsInitData = initData();
		if (!mIsInitData) {
			finish();
			return;
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult : requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results re-read preferences; a cancelled result keeps the old fields. The
		// text views are not set again here, so they keep their values until the screen is
		// recreated.
		if (REQUESTCODE_IDENTITY_AUTH == requestCode && RESULT_OK == resultCode) {
			mIdentityAuthStatus = CommonSharedPreferences.getPreferenceInt(mContext, "USERINFO", "IdentityAuthStatus", 0);
			// The record id is replaced only for status 2; for any other status the earlier value
			// stays.
			if (mIdentityAuthStatus == 2) {
				mIdentityAuthRecordId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "IdentityAuthRecordId", "");
			}
		}
		else if (REQUESTCODE_DRIVING_AUTH == requestCode && RESULT_OK == resultCode) {
			mDrivingLicenseAuthStatus = CommonSharedPreferences.getPreferenceInt(mContext, "USERINFO", "DrivingAuthStatus", 0);
			if (mDrivingLicenseAuthStatus == 2) {
				mDrivingLicenseAuthRecordId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "DrivingAuthRecordId", "");
			}
		}
	}

	/** Status 1 means the auth passed, 2 means it is being verified. */
	private boolean initData() {
		// For example, status 1 loads the identity number for display and status 2 loads the
		// record id. Status 0 loads neither, leaving both null.
		mIdentityAuthStatus = CommonSharedPreferences.getPreferenceInt(mContext, "USERINFO", "IdentityAuthStatus", 0);
		if (mIdentityAuthStatus == 1) {
			mIdentityNo = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "IdentityAuthIdentityNo", "");
		}
		else if (mIdentityAuthStatus == 2) {
			mIdentityAuthRecordId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "IdentityAuthRecordId", "");
		}
		mDrivingLicenseAuthStatus = CommonSharedPreferences.getPreferenceInt(mContext, "USERINFO", "DrivingAuthStatus", 0);
		if (mDrivingLicenseAuthStatus == 1) {
			mValidity = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "DrivingAuthValidity", "");
		}
		else if (mDrivingLicenseAuthStatus == 2) {
			mDrivingLicenseAuthRecordId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "DrivingAuthRecordId", "");
		}
		return true;
	}

	/**
	 * Must run after initData, because it reads the status fields to decide which texts to show.
	 */
	private void initView() {
		mTitleLeftImgBtn = (ImageButton) findViewById(R.id.imgBtn_authInfo_titleLeft);
		mTitleLeftImgBtn.setOnClickListener(mOnClickListener);
		mIdentityAuthRl = (RelativeLayout) findViewById(R.id.rl_authInfo_identityAuth);
		mIdentityAuthRl.setOnClickListener(mOnClickListener);
		mCarAuthRl = (RelativeLayout) findViewById(R.id.rl_authInfo_carAuth);
		mCarAuthRl.setOnClickListener(mOnClickListener);
		mDrivingLicenceAuthRl = (RelativeLayout) findViewById(R.id.rl_authInfo_drivingLicenceAuth);
		mDrivingLicenceAuthRl.setOnClickListener(mOnClickListener);

		mIdentityNoTv = (TextView) findViewById(R.id.tv_authInfo_identityNo);
		mCarNumberTv = (TextView) findViewById(R.id.tv_authInfo_carNumber);
		mValidityTv = (TextView) findViewById(R.id.tv_authInfo_validity);

		// Text is set only for a passed status; otherwise the view keeps whatever the layout
		// defines.
		if (mIdentityAuthStatus == 1) {
			mIdentityNoTv.setText(mIdentityNo);
		}
		if (mDrivingLicenseAuthStatus == 1) {
			mValidityTv.setText(mValidity);
		}
	}

}
