/*
 * Shows four privacy switches and submits them to the server. The switches start from the
 * "USERINFO" preferences. Toggling a checkbox only changes an in-memory flag. Pressing the title
 * bar's save button packs the four flags into "1"/"0" strings and sends them through
 * SettingManager, and the reply returns through resultLister into parseOperation. The preferences
 * are rewritten only when that reply carries result "101", so a rejected or failed submit leaves
 * the stored values as they were. The screen also offers a dialog that empties the two local chat
 * message tables.
 */
package com.torlerix.owner.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.torlerix.owner.R;
import com.torlerix.owner.api.SettingManager;
import com.torlerix.owner.db.MsgInfoDB;
import com.torlerix.owner.db.MsgInterlocutorInfoDB;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingActivity extends BaseActivity implements
		TitleBar.OperationListener {

	/** 标题栏 */
	private TitleBar mFriendTop;

	/** 设置管理 */
	private SettingManager mSetttingManager;
	/**
	 * Four "1"/"0" strings in a fixed order: need-agree, remind, GPS position, allow location
	 * queries; operationEvent refills every slot before each submit.
	 */
	private String[] mData = new String[4];

	/** 是否需要验证标志 是否提醒有人上下车标志 是否在系统上显示我的位置标志 允许别人查询我的位置 */
	private boolean mBooNeedMyAgree, mBooRemindCar, mBooGpsPosition,
			mBooGetMylocation;

	/** 是否需要验证，是否提醒有人上下车 ,是否在系统上显示我的位置 允许别人查询我的位置 */
	private CheckBox mNeedMyAgreeCh, mRemindCarpoolCh, mGpsPositionCh,
			mGetMylocationCh;
	private SharedPreferences mPrivacySharePreferences;
	private LinearLayout deleteallchatinfo;
	private MsgInterlocutorInfoDB mMsgInterlocutorInfoDB;
	private MsgInfoDB mMsgInfoDB;

	private static final int DELETE_DIALOG_MENUID_AFRESH_0 = 0;

	/** 各个选项值改变事件的监听 */
	private CheckBox.OnCheckedChangeListener mOnCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {

		// Records the new state in the matching flag; nothing is saved or sent here. The first
		// case reads the stored FriendValidate value only to log it.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_setting_privacy_friend_state:
				boolean ww = mPrivacySharePreferences.getBoolean(
						"FriendValidate", false);
				log("data:" + ww);
				mBooNeedMyAgree = isChecked;
				break;
			case R.id.cb_setting_privacy_remind_carpool:
				mBooRemindCar = isChecked;
				break;
			case R.id.cb_setting_privacy_gps_p:
				mBooGpsPosition = isChecked;
				break;
			case R.id.cb_setting_privacy_allow_p:
				mBooGetMylocation = isChecked;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 服务器请求回调
	 */
	HttpRequest.HttpRequestListeners resultLister = new HttpRequest.HttpRequestListeners() {

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag,
				String resultResponse) {
			// Closes the progress dialog that beforeHttpRequest opened; errorResponse closes it
			// too, so it is dismissed on either outcome.
			closeProgressDialog();
			log("receivew response");

			String success = getString(R.string.operateSuccess);
			String error = getString(R.string.operateFail);

			// requestTag is the tag given to httpPrivacySetting, which lets parseOperation tell a
			// privacy submit apart.
			parseOperation(resultResponse, success, error, requestTag);
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			closeProgressDialog();
			showToast(getString(R.string.serverConnectError));
		}

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			showProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up the checkboxes.
		setContentView(R.layout.setting_privacy);
		mPrivacySharePreferences = getSharedPreferences("USERINFO",
				Context.MODE_PRIVATE);
		// initViews must run before initData, because initData calls setChecked on the checkboxes
		// and attaches a listener to deleteallchatinfo, which are null until initViews has run.
		initViews();
		initData();
		/** 自定义的设置管理类 */
		mSetttingManager = new SettingManager(PrivacySettingActivity.this);
		mSetttingManager.setHttpRequestListeners(resultLister);

	}

	public void initData() {
		MainActivity mMainActivity = new MainActivity();
		mMsgInterlocutorInfoDB = mMainActivity.GetChatDB();
		mFriendTop = (TitleBar) findViewById(R.id.setting_privacy_top);
		mFriendTop.setOperationListener(this);
		mFriendTop.setRightBtnIsHide(View.VISIBLE);
		mFriendTop.setTextTheme("隐私设置");
		mFriendTop.setRightBtn(R.drawable.btn_title_right_bg);
		mFriendTop.setRightText(R.string.save);

		/** 取出以前设置的信息 */
		mBooNeedMyAgree = getPrivacyConfig("USERINFO", "FriendValidate");
		mBooRemindCar = getPrivacyConfig("USERINFO", "LinePrompt");
		mBooGpsPosition = getPrivacyConfig("USERINFO", "GpsLocation");
		mBooGetMylocation = getPrivacyConfig("USERINFO", "AllowGetMyLocation");
		log("a:" + mBooNeedMyAgree + ",mBooRemindCar:" + mBooRemindCar
				+ ",mBooGpsPosition:" + mBooGpsPosition + ",mBooGetMylocation:"
				+ mBooGetMylocation);
		// setChecked can fire mOnCheckedChangeListener, which already has its listener at this
		// point; it only reassigns the same values to the flags.
		mNeedMyAgreeCh.setChecked(mBooNeedMyAgree);
		mRemindCarpoolCh.setChecked(mBooRemindCar);
		mGpsPositionCh.setChecked(mBooGpsPosition);
		mGetMylocationCh.setChecked(mBooGetMylocation);
		deleteallchatinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowDeleteDialog();
			}
		});
	}

	/**
	 * 获取隐私设置
	 * 
	 * @param configFileName
	 *            配置文件名
	 * @param key
	 *            配置项
	 * @return
	 */
	public Boolean getPrivacyConfig(String configFileName, String key) {
		return CommonSharedPreferences.getPreferenceBoolean(mContext,
				configFileName, key);
	}

	private void initViews() {
		mNeedMyAgreeCh = (CheckBox) findViewById(R.id.cb_setting_privacy_friend_state);
		mRemindCarpoolCh = (CheckBox) findViewById(R.id.cb_setting_privacy_remind_carpool);
		mGpsPositionCh = (CheckBox) findViewById(R.id.cb_setting_privacy_gps_p);
		mGetMylocationCh = (CheckBox) findViewById(R.id.cb_setting_privacy_allow_p);

		mNeedMyAgreeCh.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRemindCarpoolCh.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mGpsPositionCh.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mGetMylocationCh.setOnCheckedChangeListener(mOnCheckedChangeListener);
		deleteallchatinfo = (LinearLayout) findViewById(R.id.deleteallchatinfo);
	}

	/**
	 * 从系统中删除所有聊天消息，但不清除服务器 删除聊天信息对话框
	 */
	private void ShowDeleteDialog() {
		// Only the first item of the array (index 0) does anything; any other item and the cancel
		// button just close the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(getString(R.string.app_name))
				.setItems(R.array.chatActivity_deleteDialog_all,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DELETE_DIALOG_MENUID_AFRESH_0:
									// Fresh database helpers are created here, and they replace
									// whatever the fields held before.
									mMsgInterlocutorInfoDB = new MsgInterlocutorInfoDB(
											mContext);
									mMsgInterlocutorInfoDB.deleteMsgAll();
									mMsgInfoDB = new MsgInfoDB(mContext);
									mMsgInfoDB.deleteMsgAll();
									
									showToast("聊天信息已被清空");
									
									break;
								default:
									break;
								}
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}

	@Override
	public void backEvent() {
		finish();
	}

	@Override
	public void operationEvent(View v) {
		log("operationEvent22222 ");
		// For example, if only need-agree is on, mData becomes {"1","0","0","0"}.
		mData[0] = mBooNeedMyAgree ? "1" : "0";
		mData[1] = mBooRemindCar ? "1" : "0";
		mData[2] = mBooGpsPosition ? "1" : "0";
		mData[3] = mBooGetMylocation ? "1" : "0";
		// The tag "privacySetting" comes back as requestTag and gates the preference update in
		// parseOperation.
		mSetttingManager.httpPrivacySetting(mData, "privacySetting");

	}

	/**
	 * 解析提交修改隐私设置后服务器返回数据
	 * 
	 * @param resultResponse
	 *            服务器返回的数据
	 * @param success
	 *            提交成功返回信息
	 * @param fail
	 *            提交失败返回信息
	 */
	public void parseOperation(String resultResponse, String success,
			String fail, String type) {
		try {
			// If parseServerData returns null, no toast is shown and nothing is stored.
			JSONObject object = parseServerData(resultResponse);

			if (object != null) {
				// A reply without a "result" key throws JSONException, which the catch below turns
				// into a parse-error toast.
				String resultStr = object.getString("result");
				// "101" is treated as success; any other result shows the fail message and leaves
				// the preferences unchanged.
				if ("101".equals(resultStr)) {
					showToast(success);
					// 更新本地用户数据
					if ("privacySetting".equals(type)) {
						// The fields are written as they are when the reply arrives, not the mData
						// strings that were sent.
						CommonSharedPreferences.setPreferenceBoolean(mContext,
								"USERINFO", "FriendValidate",
								mBooNeedMyAgree);
						CommonSharedPreferences.setPreferenceBoolean(mContext,
								"USERINFO", "LinePrompt",
								mBooRemindCar);
						CommonSharedPreferences.setPreferenceBoolean(mContext,
								"USERINFO", "GpsLocation",
								mBooGpsPosition);
						CommonSharedPreferences.setPreferenceBoolean(mContext,
								"USERINFO", "AllowGetMyLocation",
								mBooGetMylocation);

					}
				} else {
					showToast(fail);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.json_parse_exception), e);
			showToast(getString(R.string.json_parse_exception));
		}
	}
}
