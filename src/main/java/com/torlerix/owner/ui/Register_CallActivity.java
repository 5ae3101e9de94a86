/*
 * Collects a new account's surname, form of address and optional head image, then submits a
 * registration built from the phone number, password and auth code passed in by the caller. The
 * head image goes through a pick-or-shoot dialog, the system crop step and a JPEG written to
 * external storage. That JPEG's path is kept in mCropPhotoFile and attached to the request when
 * present. Submission goes through RegisterCallHttpRequest on the bound request service. The
 * reply, matched by tag and send time, is parsed by jsonParseRegister, which on success reports
 * RESULT_OK and finishes.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.torlerix.owner.R;
import com.torlerix.owner.api.RegisterCallHttpRequest;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.CustomDialog;
import com.torlerix.owner.widget.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Register_CallActivity extends BaseActivity {

	/**
	 * 将保存jpg文件名
	 */
	private String mPhotoFileName = null;

	/**
	 * 保存头像临时文件
	 */
	private File mPhotoFile = null;

	/**
	 * 调用照相机返回图片
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;

	/**
	 * 调用手机相册返回图片
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;

	/**
	 * 调用系统裁剪头像
	 */
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * 保存裁剪后头像临时文件
	 */
	private File mCropPhotoFile;

	/**
	 * 设置头像弹出框
	 */
	private CustomDialog mSelectImgWayDialog;

	private Button mConfirmBtn;
	private EditText mFamilyNameEt;
	/**
	 * Holds two entries in add order, sir then lady; confirmBtnOnClick maps the selected item id
	 * to the sex field.
	 */
	private Spinner mCallSpinner;

	/**
	 * 头像按钮
	 */
	private ImageView mHeadImgIv;
	/**
	 * Bitmap currently shown in mHeadImgIv; it is owned here and recycled before each replacement
	 * in initHeadImg and dispHeadImg.
	 */
	private Bitmap mPhoto;

	/**
	 * Checked by getIntentData at start and sent unchanged in every registration request; the
	 * phone number is also stored on the application object after success.
	 */
	private String mPhoneNumber;
	private String mPasswrod;
	private String mAuthCode;

	/**
	 * HttpRequest对象
	 */
	private HttpRequest mRegisterHttpRequest;
	/**
	 * Tag that the listener callbacks compare against to recognise replies to
	 * mRegisterHttpRequest.
	 */
	private static final String HTTP_REQUEST_TAG_REGISTER = "register";

	/**
	 * Created on the first confirm once the bound request service is available; its getTime value
	 * identifies which reply belongs to the latest send.
	 */
	private RegisterCallHttpRequest mRegisterCallHttpRequest;

	/**
	 * The title bar back button finishes without setting a result.
	 */
	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {

		@Override
		public void operationEvent(View v) {
		}

		@Override
		public void backEvent() {
			finish();
		}

	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registerCall_iv_headImg: {
				createSelectedImgWayDialog();
				break;
			}
			case R.id.registerCall_btn_confirm: {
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
		// Requests the service binding that getHttpRequestServiceOperate later depends on; while
		// it is still null, confirmBtnOnClick shows an error toast instead of sending.
		setIsBindHttpRequestService(true);
		setHasTop(true);
		setContentView(R.layout.register_call);

		// getIntentData returns true when any extra is missing or malformed; finish only schedules
		// the close, so initView still runs below.
		if (getIntentData()) {
			finish();
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and drops the direct request started by registerHttpRequest, if any.
		if (mRegisterHttpRequest != null) {
			mRegisterHttpRequest.stopRequest();
			mRegisterHttpRequest = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled camera, gallery or crop leaves the
		// current head image and files as they are, and super is not called for them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Camera result: the image was written to mPhotoFile, whose file URI is sent to the
			// crop step.
			case PHOTO_REQUEST_TAKEPHOTO: {
				if (mPhotoFile != null) {
					Uri uri = Uri.fromFile(mPhotoFile);
					cutPhoto(uri);
				} else {
					showToast("\u56fe\u7247\u83b7\u5f97\u5931\u8d25\uff01");
				}
				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();
				break;
			}
			// Gallery result: the picked image's URI from the returned intent goes to the crop
			// step; a null intent skips cropping.
			case PHOTO_REQUEST_GALLERY: {
				if (data != null) {
					Uri uri = data.getData();
					cutPhoto(uri);
				}
				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();
				break;
			}
			// Crop result: the cropped bitmap travels in the intent extras and is shown and saved
			// through getCutPic.
			case PHOTO_REQUEST_CUT: {
				if (data != null) {
					getCutPic(data);
				}
				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();
				break;
			}
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reads the three extras in order and validates each with FormatCheck, stopping at the first
	 * failure and logging which one failed; returns true for an error, so a fully valid set
	 * returns false.
	 */
	private boolean getIntentData() {
		boolean hasError = true;

		mPhoneNumber = getIntent().getStringExtra("phoneNumber");
		if (mPhoneNumber != null && FormatCheck.isPhoneNumber(mPhoneNumber)) {
			mPasswrod = getIntent().getStringExtra("LoginPasswrod");
			if (mPasswrod != null && FormatCheck.isLoginPwd(mPasswrod)) {
				mAuthCode = getIntent().getStringExtra("AuthCode");
				if (mAuthCode != null && FormatCheck.isAuthCode(mAuthCode)) {
					hasError = false;
				} else {
					log("getIntentData : mAuthCode is error!");
				}
			} else {
				log("getIntentData : mPasswrod is error!");
			}
		} else {
			log("getIntentData : mPhoneNumber is error!");
		}
		return hasError;
	}

	private void initView() {
		mConfirmBtn = (Button) findViewById(R.id.registerCall_btn_confirm);
		mConfirmBtn.setOnClickListener(mOnClickListener);
		mFamilyNameEt = (EditText) findViewById(R.id.registerCall_et_familyName);
		mCallSpinner = (Spinner) findViewById(R.id.registerCall_Spinner_call);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.default_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Entry order fixes the item ids: sir is 0 and lady is 1, which confirmBtnOnClick relies
		// on.
		adapter.add(getString(R.string.sir));
		adapter.add(getString(R.string.lady));
		mCallSpinner.setAdapter(adapter);
		mCallSpinner.setPrompt(getString(R.string.register_call_spinner_prompt));
		mHeadImgIv = (ImageView) findViewById(R.id.registerCall_iv_headImg);
		mHeadImgIv.setOnClickListener(mOnClickListener);
		// Shows the default rounded avatar until a cropped image replaces it.
		initHeadImg();

		setTitleBar(getString(R.string.setPersonalInfo), mOperationListener);
	}

	/**
	 * 注册按钮点击事件
	 */
	private void confirmBtnOnClick() {
		// An empty surname stops here with a toast and nothing is sent.
		final String familyName = mFamilyNameEt.getText().toString();
		if (familyName == null || familyName.equals("")) {
			showToast(getString(R.string.familyName_null_prompt));
		} else {

			String sex;
			// An ArrayAdapter's item id equals its position, so choosing the second entry (id 1)
			// sends sex "2" and anything else sends "1".
			if (1 == mCallSpinner.getSelectedItemId()) {
				// 女士
				sex = "2";
			} else {
				// 先生
				sex = "1";
			}

			// If the service is not yet bound the request stays null and the check below reports
			// an error; the next tap tries again.
			if (mRegisterCallHttpRequest == null) {
				HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
				if (httpRequestServiceOperate != null) {
					mRegisterCallHttpRequest = new RegisterCallHttpRequest(mContext, getHttpRequestServiceOperate());
				}
			}

			if (mRegisterCallHttpRequest == null) {
				showToast(getString(R.string.loginError));
				return;
			}

			// With a saved cropped image its absolute path is attached to the request; otherwise
			// the plain request is sent without an image.
			if (mCropPhotoFile != null && !Util.isEmpty(mCropPhotoFile.getAbsolutePath())) {
				String headImgPath = mCropPhotoFile.getAbsolutePath();
				if (mRegisterCallHttpRequest.sendHttpRequestHas(mPhoneNumber, mPasswrod, sex, familyName, mAuthCode, headImgPath)) {
					// The progress dialog is shown only when the send was accepted;
					// onReceiveHttpRequestResponse closes it.
					showProgressDialog();
				} else {
					showToast(getString(R.string.loginError));
				}
			} else {
				if (mRegisterCallHttpRequest.sendHttpRequest(mPhoneNumber, mPasswrod, sex, familyName, mAuthCode)) {
					showProgressDialog();
				} else {
					showToast(getString(R.string.loginError));
				}
			}

		}
	}

	@Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time, String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult, extendParam);
		// Replies are matched by tag and by the send time recorded in mRegisterCallHttpRequest, so
		// a reply to an older send is ignored.
		if ("RegisterCall".equals(httpTag)) {
			if (mRegisterCallHttpRequest != null && time == mRegisterCallHttpRequest.getTime()) {
				closeProgressDialog();
				// This marker string signals a connection failure rather than a JSON body.
				if ("HttpRequestConnectError".equals(responseResult)) {
					showToast(getString(R.string.serverConnectError));
				} else {
					jsonParseRegister(responseResult);
				}
			}
		}
	}

	/**
	 * Posts the fields directly to /user/regist with usertype fixed to 1 and the password passed
	 * through Util.ToMD5; any empty argument only logs and sends nothing.
	 */
	private void registerHttpRequest(String phoneNumber, String passwrod, String sex, String familyName, String authCode) {
		if (Util.isEmpty(phoneNumber) || Util.isEmpty(passwrod) || Util.isEmpty(sex) || Util.isEmpty(familyName) || Util.isEmpty(authCode)) {
			log("registerHttpRequest : phoneNumber、passwrod、sex、familyName、authCode is null!");
		} else {
			String api = "/user/regist";
			log("registerHttpRequest : api = " + api + ", phone = " + phoneNumber + ", usertype = "
					+ "1" + ", sex = " + sex + ", surname = " + familyName + ", captcha = " + authCode);

			// Only one direct request is kept; an earlier one is stopped before the new one
			// replaces it.
			if (mRegisterHttpRequest != null) {
				mRegisterHttpRequest.stopRequest();
				mRegisterHttpRequest = null;
			}
			mRegisterHttpRequest = new HttpRequest(mContext, api, //
					new BasicNameValuePair("phone", phoneNumber), //
					new BasicNameValuePair("pwd", Util.ToMD5(passwrod)), //
					new BasicNameValuePair("usertype", "1"), //
					new BasicNameValuePair("sex", sex), //
					new BasicNameValuePair("surname", familyName), //
					new BasicNameValuePair("captcha", authCode) //
					);
			mRegisterHttpRequest.setRequestTag(HTTP_REQUEST_TAG_REGISTER);
			mRegisterHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
			mRegisterHttpRequest.sendRequest();
		}
	}

	/**
	 * Same as the five-argument form but also requires filePath, sends it with
	 * sendUploadFileRequest and adds an upfile field.
	 */
	private void registerHttpRequest(String phoneNumber, String passwrod, String sex, String familyName, String authCode, String filePath) {
		if (Util.isEmpty(phoneNumber) || Util.isEmpty(passwrod) || Util.isEmpty(sex) || Util.isEmpty(familyName) || Util.isEmpty(authCode) || Util.isEmpty(filePath)) {
			log("registerHttpRequest : phoneNumber、passwrod、sex、familyName、authCode is null!");
		} else {
			String api = "/user/regist";
			log("registerHttpRequest : api = " + api + ", phone = " + phoneNumber + ", usertype = "
					+ "1" + ", sex = " + sex + ", surname = " + familyName + ", captcha = " + authCode);
			if (mRegisterHttpRequest != null) {
				mRegisterHttpRequest.stopRequest();
				mRegisterHttpRequest = null;
			}
			mRegisterHttpRequest = new HttpRequest(mContext, api, //
					filePath, //
					new BasicNameValuePair("phone", phoneNumber), //
					new BasicNameValuePair("pwd", Util.ToMD5(passwrod)), //
					new BasicNameValuePair("usertype", "1"), //
					new BasicNameValuePair("sex", sex), //
					new BasicNameValuePair("surname", familyName), //
					new BasicNameValuePair("captcha", authCode), //
					new BasicNameValuePair("upfile", "uploadedfile")//
					);
			mRegisterHttpRequest.setRequestTag(HTTP_REQUEST_TAG_REGISTER);
			mRegisterHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
			mRegisterHttpRequest.sendUploadFileRequest();
		}
	}

	/**
	 * 注册HttpRequest监听
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receiveResponse() ...");
			// Only the register tag is handled; its reply goes through the same JSON parsing as
			// the service path.
			if (requestTag.equals(HTTP_REQUEST_TAG_REGISTER)) {
				closeProgressDialog();
				jsonParseRegister(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_REGISTER)) {
				closeProgressDialog();
				showToast(getString(R.string.serverConnectError));
			}
		}

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_REGISTER)) {
				// The progress dialog also opens here; receiveResponse and errorResponse close it.
				showProgressDialog();
			}
		}
	};

	/**
	 * Lets checkServerResponse handle a failed envelope with the register-fail message, then reads
	 * data.result. For "101" it stores the phone number on the application object, sets RESULT_OK
	 * and finishes. "106" and "109" show specific prompts, and any other value shows the generic
	 * failure.
	 */
	private void jsonParseRegister(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject, getString(R.string.registerFail), true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				// data is itself a JSON string, so it is parsed a second time to read result; a
				// malformed inner string lands in the catch below.
				String result = Util.getStringFromJSONObject(new JSONObject(data), "result");
				if (result.equals("101")) {
					// 注册成功

					showToast(getString(R.string.registerSuccess));
					MarianaApplication marianaApplication = (MarianaApplication) getApplication();
					marianaApplication.mRegisterSuccessPhoneNumber = mPhoneNumber;

					Intent resultIntent = new Intent();
					// The caller sees RESULT_OK, which Register_PasswordActivity uses to finish
					// itself as well.
					setResult(RESULT_OK, resultIntent);
					finish();
					return;
				} else if (result.equals("106")) {
					// 手机号已存在
					showToast(getString(R.string.phoneNumIsExist));
				} else if (result.equals("109")) {
					// 姓氏格式错误
					showToast(getString(R.string.familyName_format_prompt));
				} else {
					showToast(getString(R.string.registerFail));
				}
			}
		} catch (JSONException e) {
			// Any JSON parse failure is reported as a registration failure.
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.registerFail));
		}
	}

	/**
	 * 选择获取头像方式弹出框
	 */
	private void createSelectedImgWayDialog() {
		// A new dialog is built on every call and replaces mSelectImgWayDialog; each button
		// dismisses it before acting.
		mSelectImgWayDialog = new CustomDialog(this, R.layout.dialog_selected_img_way, R.style.CustomDialogTheme);
		mSelectImgWayDialog.setCanceledOnTouchOutside(true);
		mSelectImgWayDialog.setCancelable(true);
		mSelectImgWayDialog.show();
		Button albumBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_fromAlbum);
		albumBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mSelectImgWayDialog.dismiss();
				// Like cutPhoto, picking requires external storage; without it only a prompt is
				// shown.
				if (Util.isSDcardExist()) {
					UIHelper.getImgFromAlbum(Register_CallActivity.this, PHOTO_REQUEST_GALLERY);
				} else {
					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
				}
			}
		});
		Button photographBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_photograph);
		photographBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mSelectImgWayDialog.dismiss();
				if (Util.isSDcardExist()) {
					// createFile leaves mPhotoFile null when storage is missing, in which case the
					// camera is not started.
					createFile();
					if (mPhotoFile != null) {
						UIHelper.photograph(Register_CallActivity.this, mPhotoFile, PHOTO_REQUEST_TAKEPHOTO);
					} else {
						showToast(getString(R.string.unablePhotoGraph));
					}
				} else {
					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
				}

			}
		});
		Button cancelBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mSelectImgWayDialog.dismiss();
			}
		});
	}

	/**
	 * 裁剪图片方法实现
	 */
	private void cutPhoto(Uri uri) {
		// Requests a 150 by 150 crop whose result returns with PHOTO_REQUEST_CUT; a null URI, such
		// as a gallery reply without data, shows a failure prompt.
		if (!Util.isSDcardExist()) {
			showToast(getString(R.string.modifyHeadImg_noScard_prompt));
		} else if (uri == null) {
			showToast(getString(R.string.cutImg_Fail_prompt));
		} else {
			UIHelper.cropImage(Register_CallActivity.this, uri, 150, 150, PHOTO_REQUEST_CUT);
		}
	}

	/**
	 * 获取裁剪的图片
	 */
	private void getCutPic(Intent picdata) {
		// The cropped bitmap is read from the "data" extra; a missing extras bundle shows a
		// failure prompt, and a null bitmap is handled by dispHeadImg.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap bitmap = bundle.getParcelable("data");
			dispHeadImg(bitmap);
		} else {
			showToast(getString(R.string.cutImg_Fail_prompt));
		}

	}

	/**
	 * 保存裁剪的头像
	 */
	public void saveCropBitmapToSDcard(Bitmap photo) {

		// Any failure to create or write the file sets isFail, which keeps the previous
		// mCropPhotoFile.
		boolean isFail = false;

		// createFile deletes the camera's scratch file, if any, and gives mPhotoFile a fresh path
		// for the JPEG.
		createFile();
		if (mPhotoFile != null) {
			try {
				mPhotoFile.createNewFile();
				try {
					FileOutputStream fOut = new FileOutputStream(mPhotoFile);
					// Written as JPEG at quality 100.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					isFail = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				isFail = true;
			}
		} else {
			isFail = true;
		}
		if (isFail) {
			showToast(getString(R.string.cutImg_Fail_prompt));
		} else {
			// On success the older cropped file is deleted and the new one takes its place;
			// mPhotoFile is cleared so the next createFile does not delete the file now held in
			// mCropPhotoFile.
			if (mCropPhotoFile != null) {
				if (mCropPhotoFile.exists()) {
					mCropPhotoFile.delete();
				}
				mCropPhotoFile = null;
			}
			mCropPhotoFile = mPhotoFile;
			mPhotoFile = null;
		}
	}

	/**
	 * 创建图片文件
	 */
	private void createFile() {
		// Deletes the previous scratch file first, so at most one scratch image is left behind.
		if (mPhotoFile != null) {
			if (mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
		}
		mPhotoFile = null;
		if (!Util.isSDcardExist()) {
			return;
		}
		// 临时图片目录
		File pictureFileDir = new File(Environment.getExternalStorageDirectory() + "/carpoolapp/tmp");
		if (!pictureFileDir.exists()) {
			pictureFileDir.mkdirs();
		}

		// A fresh name from Util.getImgFileName; a leftover file with that name is removed so the
		// new file starts empty.
		mPhotoFileName = Util.getImgFileName();
		mPhotoFile = new File(pictureFileDir, mPhotoFileName);
		if (mPhotoFile != null) {
			if (mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
		}
	}

	/**
	 * 显示默认头像
	 */
	private void initHeadImg() {
		// The old bitmap is detached from the view before recycle so the view never draws a
		// recycled bitmap.
		if (mPhoto != null) {
			mHeadImgIv.setImageBitmap(null);
			mPhoto.recycle();
			mPhoto = null;
		}
		mPhoto = BitmapUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.default_head_img_logo), 90);
		mHeadImgIv.setImageBitmap(mPhoto);
	}

	/**
	 * 设置头像
	 */
	private void dispHeadImg(Bitmap photo) {
		if (mPhoto != null) {
			mHeadImgIv.setImageBitmap(null);
			mPhoto.recycle();
			mPhoto = null;
		}
		// A null crop falls back to the default avatar; otherwise the crop is saved for upload
		// before the rounded copy is shown.
		if (photo == null) {
			showToast(getString(R.string.cutImg_Fail_prompt));
			mPhoto = BitmapUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.default_head_img_logo), 90);
		} else {
			saveCropBitmapToSDcard(photo);
			mPhoto = cureHeadImg(photo);
		}
		mHeadImgIv.setImageBitmap(mPhoto);
	}

	public Bitmap cureHeadImg(Bitmap bitmap) {

		// A bounds-only decode reads the logo's width and height without loading its pixels; those
		// sizes are passed to toRoundCorner together with the crop.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.login_logo, options);

		Bitmap output = BitmapUtil.toRoundCorner(mContext, bitmap, 90, options.outWidth, options.outHeight);
		return output;
	}
}
