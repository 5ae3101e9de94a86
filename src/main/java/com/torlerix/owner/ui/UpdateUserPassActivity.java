/*
 * Lets the user change the login password. Typing in the old-password field updates mOldPass
 * through a TextWatcher and shows a check image while it equals the password stored under
 * LOGIN/LoginPassword. The OK button runs update, which checks presence, format and confirmation
 * match, then sends MD5 hashes of the old and new passwords through UserManager under the tag
 * "updateLoginPass". The response listener closes the progress dialog and passes the reply to
 * parseOperation, which on result "101" saves the new password locally and closes the screen.
 */
package com.torlerix.owner.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.UserManager;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserPassActivity extends BaseActivity implements TitleBar.OperationListener,View.OnClickListener{
	private EditText mEditOldPass;
	private EditText mEditNewPas;
	private EditText mEdiitNewPasAgain;
	private Button   mBtnOk;
	private ImageView mImageValidate;
	//本次更新用户密码
	private String mOldPass;
	/**
	 * Set by update just before the request and written to LOGIN/LoginPassword only when the
	 * server replies "101".
	 */
	private String mNewPass;
	//本地存储密码
	private String mOldLocalPass;
	/**
	 * Created in initData with mListeners attached, so every request callback for this screen goes
	 * through that listener.
	 */
	private UserManager mUserManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.update_pass_activity);
		initViews();
		// initViews runs first; initData then configures the title bar and loads the stored
		// password that the watcher compares against.
		initData();
	}
	public void initData(){
		// The title bar is configured only if the base class provides one; its right button is
		// hidden and this activity receives its back and operation events.
		if(mFriendTop!=null){
			mFriendTop.setOperationListener(this);
			mFriendTop.setRightBtnIsHide(View.GONE);
			mFriendTop.setTextTheme(getString(R.string.update_loginpass));
		}
		/**
		 * 读取本地保存的密码，用于判断用户输入的原始密码是否一致
		 */
		mOldLocalPass = CommonSharedPreferences.getPreferenceString(this, 
				"LOGIN", "LoginPassword");
		mUserManager = new UserManager(this);
		mUserManager.setHttpRequestListeners(mListeners);
	}
	public void initViews(){
		mEditOldPass = (EditText) findViewById(R.id.et_updatepass_oldpass);
		mEditNewPas = (EditText) findViewById(R.id.et_updatepass_newpass);
		//注册焦点监听
		mEditOldPass.setOnFocusChangeListener(mOnFocusChangeListener);
		//注册监听事件
		mEditOldPass.addTextChangedListener(mOldWatcher);
		
		mImageValidate = (ImageView) findViewById(R.id.iv_updatepass_validate);
		mEdiitNewPasAgain = (EditText) findViewById(R.id.et_updatepass_newpass_again);
		mBtnOk = (Button) findViewById(R.id.btn_updatepass_ok);
		mBtnOk.setOnClickListener(this);
	}
	@Override
	public void backEvent() {
		finish();
	}
	@Override
	public void operationEvent(View v) {
		// Unlike update, this path passes mOldPass and the new field text as they are, after only
		// the validateFormat check.
		if(validateFormat()){
			mUserManager.updatePass(mOldPass,mEditNewPas.getText().toString(), 
					"updateLoginPass");
		}
	}
	/**
	 * 验证记录的原始密码与输入框中的内容是否一致
	 * @return
	 */
	public boolean validateFormat(){
		// mOldPass holds the last text seen by the watcher, so it is compared with the field's
		// current content, not with the stored password.
		if(mOldPass.equals(mEditOldPass.getText().toString())){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 更新用户密码，解析服务器返回数据
	 * @param resultResponse 返回数据
	 * @param success 成功提示
	 * @param fail 失败提示
	 * @param type 操作类型
	 */
	public void parseOperation(String resultResponse, String success, String fail, String type){
		try {
			JSONObject object = parseServerData(resultResponse);
			if(object != null){
				// Only the result field of the parsed data is read; "102" uses the updatepass_fail
				// toast, and codes other than "101", "102" and "148" show nothing and leave the
				// screen open.
				String resultStr = object.getString("result");
				if("101".equals(resultStr)){
					showToast(success);
					//更改用户密码成功，将新密码保存在本地
					CommonSharedPreferences.setPreferenceString(mContext, 
							"LOGIN", "LoginPassword", 
							mNewPass);
					finish();
				}else if("102".equals(resultStr)){
					showToast(getString(R.string.updatepass_fail));
				}else if("148".equals(resultStr)){
					//原始密码错误
					showToast(getString(R.string.oldpassword_error));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.json_parse_exception),e);
			showToast(getString(R.string.json_parse_exception));
		}
	}
	private void update(){
		String oldName = mEditOldPass.getText().toString();
		String newName = mEditNewPas.getText().toString();
		String newNameAgain = mEdiitNewPasAgain.getText().toString();
		// Checks run in a fixed order, each showing its own toast and stopping at the first
		// failure: all three fields non-empty, all three passing FormatCheck.isLoginPwd, then the
		// two new entries equal.
		if(Util.isEmpty(oldName)){
			showToast(getString(R.string.input_cur_loginpass));
			return;
		}
		if(Util.isEmpty(newName)){
			showToast(getString(R.string.input_new_loginpass));
			return ;
		}
		if(Util.isEmpty(newNameAgain)){
			showToast(getString(R.string.input_new_loginpass_again));
			return ;
		}
		if(!FormatCheck.isLoginPwd(oldName)){
			showToast(getString(R.string.oldpassword_format_prompt));
			return;
		}
		if(!FormatCheck.isLoginPwd(newName)){
			showToast(getString(R.string.newpassword_format_prompt));
			return;
		}
		if(!FormatCheck.isLoginPwd(newNameAgain)){
			showToast(getString(R.string.newpassword_format_prompt_again));
			return;
		}
		if(!newName.equals(newNameAgain)){
			showToast(getString(R.string.newpasswordnoagain));
			return;
		}
		
		// A validateFormat failure stops here silently, with no toast.
		if(!validateFormat()){
			return;
		}
		
		mNewPass = newName;
		// Both passwords are hashed with Util.ToMD5 before sending, while mNewPass keeps the typed
		// text for storing after success.
		mUserManager.updatePass(Util.ToMD5(oldName),
				Util.ToMD5(newName),
				"updateLoginPass");
	}
	@Override
	public void onClick(View v) {
		if(R.id.btn_updatepass_ok == v.getId()){
			//更改密码
			update();
		}
	}
	public View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				log("hasFocus s====");
			} else {
				log("no hasfocus s====");
			}
		}
	};

	/**
	 * Shows the check image only while the typed old password exactly equals the stored one, so
	 * the user sees a match before submitting.
	 */
	public void dispValidateImgView() {
		if (mOldPass.equals(mOldLocalPass)) {
			mImageValidate.setVisibility(View.VISIBLE);
		} else {
			mImageValidate.setVisibility(View.GONE);
		}
	}
	public TextWatcher mOldWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			log("onTextchangedd s====" + ",sart:" + start + ",count:" + count);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			log("beforeTextChanged s====" + ",sart:" + start + ",count:" + count);
		}

		@Override
		public void afterTextChanged(Editable s) {
			log("afterTextChanged s====");
			// Only afterTextChanged updates state; the other two callbacks just log.
			mOldPass = s.toString();
			dispValidateImgView();
		}
	};
	public HttpRequest.HttpRequestListeners mListeners = new HttpRequest.HttpRequestListeners() {
		
		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receivew response");
			closeProgressDialog();
			// Only replies tagged "updateLoginPass" are parsed; any other reply just closes the
			// dialog.
			if("updateLoginPass" == requestTag){
				String success = getString(R.string.operateSuccess);
				String error = getString(R.string.operateFail);
				parseOperation(resultResponse, success, error, requestTag);
			}
		}
		
		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			// A transport failure only closes the dialog and shows a toast; mNewPass is not saved.
			closeProgressDialog();
			showToast(getString(R.string.serverConnectError));
		}

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest,
				String requestTag) {
			// The dialog opened here is closed by either response callback.
			showProgressDialog();
			
		}
	};
	
	
}
