/*
 * Collects a car's name, seven-character plate number, body colour from a fixed list, optional
 * driving-licence serial, expiry date and up to three photos, then uploads them as a multipart
 * request to the /car/add path. Photos come from the camera or the gallery through a chooser
 * dialog. Each is passed through BitmapUtil.saveCureImg, and the resulting file path is kept in
 * mCarImgList. The GridViewAdapter holds that same list, so initGridView only has to resize the
 * grid and notify it. The title bar's right button runs onSaveBtn, which validates the fields in
 * order, builds the form names and calls addCarHttpRequest. The reply arrives in
 * onReceiveHttpRequestResponse, is matched on its tag and send time, and jsonAddCar closes the
 * screen with RESULT_OK when the server's result code is 101.
 */
package com.torlerix.owner.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.AddAuthInfoCarAuthHttpRequest;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AuthInfo_AddCarActivity
 * @Description:添加车辆
 * 
 */
public class AuthInfo_AddCarActivity extends BaseActivity {

	/**
	 * http请求TAG--添加车辆
	 */
	private static final String HTTP_REQUEST_TAG_ADD_CAR = "AddCar";

	/**
	 * Static variable--day(to constant DateDialog display)
	 */
	private static final int DATE_DIALOG_ID = 1;

	/**
	 * 图片操作code
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct from the others in this group.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

	private static final int PHOTO_REQUEST_CUT = 3;// 剪裁
	/**
	 * 删除图片
	 */
	private static final int PHOTO_REQUEST_DELETE_IMG = 4;

	/**
	 * Instance variable-http request for add car
	 */
	private HttpRequest mAddCarRequest;

	/**
	 * Instance variable-add car image
	 */
	private ImageView mAddImgIv;
	/**
	 * Instance variable-car number
	 */
	private EditText mNumberEt;
	/**
	 * Instance variable-car driving licence serial no
	 */
	private EditText mDrivingNoEt;
	/**
	 * Instance variable-car validity
	 */
	private LinearLayout mValidityLl;
	/**
	 * Instance variable-car color spinner
	 */
	private Spinner mColorSpinner;
	/**
	 * Instance variable-year for displaying
	 */
	private TextView mYearTv;
	/**
	 * Instance variable-month for displaying
	 */
	private TextView mMonthTv;
	/**
	 * Instance variable-day for displaying
	 */
	private TextView mDayTv;
	/**
	 * Instance variable-year
	 */
	private int mYear;
	/**
	 * Instance variable-month
	 */
	private int mMonth;
	/**
	 * Instance variable-day
	 */
	private int mDay;
	/**
	 * Instance variable-car name edit text
	 */
	private EditText mNameEt;
	/**
	 * Instance variable-car list grid view
	 */
	private GridView mCarListGv;
	/**
	 * Instance variable-car list grid view adapter
	 */
	private GridViewAdapter mGridViewAdapter;
	/**
	 * Instance variable--选择图像dialog
	 */
	private CustomDialog mSelectImgWayDialog;
	/**
	 * Instance variable--图像获取路径
	 */
	private File mPhotoFile;
	/**
	 * Instance variable--车辆图像list
	 */
	private List<String> mCarImgList;

	/**
	 * Instance variable--车辆名称
	 */
	private String mName;
	/**
	 * Instance variable--车牌号
	 */
	private String mNumber;
	/**
	 * Instance variable--车色
	 */
	private String mColor;
	/**
	 * Instance variable--行驶证序列号
	 */
	private String mDrivingNo;

	/**
	 * Created lazily in addCarHttpRequest once the bound request service is available, then reused
	 * for later saves; its getTime() identifies which response belongs to the request in flight.
	 */
	private AddAuthInfoCarAuthHttpRequest mAddAuthInfoCarAuthHttpRequest;

	/**
	 * mOperationListener - 标题栏监听
	 */
	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {

		// The title bar's right-hand button, labelled as the save button in initView, starts
		// validation and upload.
		@Override
		public void operationEvent(View view) {
			onSaveBtn();
		}

		@Override
		public void backEvent() {
			// Leaving by the back arrow sets no result, so the calling screen receives
			// RESULT_CANCELED.
			finish();
		}
	};

	/**
	 * mViewOnClickListener - 统一监听
	 */
	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
		// Both clickable views of the form share this listener and are told apart by their view
		// id.
		public void onClick(View v) {
			switch (v.getId()) {
			// showDialog builds the picker through onCreateDialog for DATE_DIALOG_ID.
			case R.id.ll_authInfoAddCar_validity:
				// 显示有效期
				showDialog(DATE_DIALOG_ID);
				break;
			case R.id.iv_authInfoAddCar_addImg:
				// 显示选择图像dialog
				if (mCarImgList.size() < 3) {
					createSelectedImgWayDialog();
				} else {
					showToast(getString(R.string.carImg_more_prompt));
				}
				break;
			}
		}
	};

	/**
	 * mGridViewOnItemClickListener - GridView Item监听
	 */
	private AdapterView.OnItemClickListener mGridViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			log("GridView OnItemClickListener arg1 = " + arg1 + ", arg2 = "
					+ arg2);
			// arg2 is the tapped position, and it indexes mCarImgList directly because the adapter
			// reads the same list. The viewer is opened with PHOTO_REQUEST_DELETE_IMG and this
			// position, and onActivityResult reads an index back from the AdditionInt extra to
			// remove.
			String bitmapPath = mCarImgList.get(arg2);
			UIHelper.enterImageShowActivity(AuthInfo_AddCarActivity.this,
					mContext, bitmapPath,
					getString(R.string.addCar),
					getString(R.string.delete), PHOTO_REQUEST_DELETE_IMG, arg2);
		}
	};
	/**
	 * 监听http请求
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_ADD_CAR)) {
				// 请求提交
				showProgressDialog();
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag,
				String resultResponse) {
			log("receiveResponse() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_ADD_CAR)) {
				// 提交
				closeProgressDialog();
				jsonAddCar(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_ADD_CAR)) {
				// 请求失败
				closeProgressDialog();
				showToast(getString(R.string.operateFail));
			}
		}
	};

	/**
	 * 年月日日期选择器监听器
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 日期改变
			mYear = year;
			// monthOfYear is zero-based as in Calendar, so January is 0; it is stored as-is and
			// only shifted by one in updateDateDisplay.
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 绑定http请求服务
		setIsBindHttpRequestService(true);
		// 顶部需要TopBar
		setHasTop(true);
		setContentView(R.layout.auth_info_add_car);

		// 初始化数据
		if (!initData()) {
			finish();
			return;
		}

		// 初始化视图
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 取消添加车辆请求
		if (mAddCarRequest != null) {
			mAddCarRequest.stopRequest();
			mAddCarRequest = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// With managed dialogs, showDialog creates the picker only on the first call and reuses it
		// afterwards, so the initial date is whatever mYear, mMonth and mDay held at that first
		// call.
		case DATE_DIALOG_ID:
			// 创建年月日日期选择器
			dialog = new DatePickerDialog(this, this.mDateSetListener, mYear,
					mMonth, mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;

	}

	// 当有页面返回的时候 执行这个方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取图片的返回信息
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				if (mPhotoFile != null) {
					// The camera wrote into mPhotoFile, which createFile prepared before launch.
					// The path that BitmapUtil.saveCureImg returns is what gets stored, not the
					// temporary camera path, and an empty return is treated as failure.
					String tmpImgPath = mPhotoFile.getAbsolutePath();
					String imgPath = BitmapUtil.saveCureImg(tmpImgPath);
					if (!Util.isEmpty(imgPath)) {
						mCarImgList.add(imgPath);
						initGridView();
					} else {
						showToast(mContext.getString(R.string.getImg_fail_prompt));
					}
				} else {
					showToast("图片获得失败！");
				}

				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();
				break;
			case PHOTO_REQUEST_GALLERY:
				if (data != null) {
					// The content Uri is turned into a file path so a gallery pick goes through
					// the same saveCureImg step as a camera shot.
					Uri photoUri = data.getData();
					String tmpImgPath = BitmapUtil.getPathFromUri(photoUri, this);
					String imgPath = BitmapUtil.saveCureImg(tmpImgPath);
					if (!Util.isEmpty(imgPath)) {
						mCarImgList.add(imgPath);
						initGridView();
					} else {
						showToast(mContext.getString(R.string.getImg_fail_prompt));
					}
				}
				
				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();
				break;
			case PHOTO_REQUEST_CUT:
				if (data != null) {
					getCutPic(data);
				}

				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();
				break;
			case PHOTO_REQUEST_DELETE_IMG:
				if (data != null) {
					// -1 is the fallback when the extra is absent; deleteImage ignores any index
					// outside the list, so a missing extra removes nothing.
					int index = data.getIntExtra("AdditionInt", -1);					
					deleteImage(index);
				}
				
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 * @return boolean
	 * @throws
	 */
	private boolean initData() {
		boolean isSuccess = true;

		// The list must exist before initView hands it to the adapter. The adapter keeps this same
		// reference, so later adds and removes appear after notifyDataSetChanged.
		mCarImgList = new ArrayList<String>();

		return isSuccess;
	}

	/**
	 * @Title: initView
	 * @Description: 初始化视图
	 * @return void
	 * @throws
	 */
	private void initView() {
		// 获取图片ImageView
		mAddImgIv = (ImageView) findViewById(R.id.iv_authInfoAddCar_addImg);
		mAddImgIv.setOnClickListener(this.mViewOnClickListener);

		// 获取车牌号EditText
		mNumberEt = (EditText) findViewById(R.id.et_authInfoAddCar_number);
		// 获取行驶证序列号EditText
		mDrivingNoEt = (EditText) findViewById(R.id.et_authInfoAddCar_drivingNo);
		// 获取有效期
		mValidityLl = (LinearLayout) findViewById(R.id.ll_authInfoAddCar_validity);
		mValidityLl.setOnClickListener(this.mViewOnClickListener);
		// 获取车身颜色
		mColorSpinner = (Spinner) findViewById(R.id.spinner_authInfoAddCar_color);
		// 实例化一个数组适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.default_spinner_item);
		// Each colour is added as its localized display string, and onSaveBtn sends that same
		// string as the colour, so the uploaded value follows the device language. The adapter
		// always holds ten entries, so the spinner's selection is never empty and defaults to the
		// first one.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(getString(R.string.color_black));// 黑色
		adapter.add(getString(R.string.color_white));// 白色
		adapter.add(getString(R.string.color_gray));// 灰色
		adapter.add(getString(R.string.color_yellow));// 黄色
		adapter.add(getString(R.string.color_red));// 红色
		adapter.add(getString(R.string.color_pink));// 粉色
		adapter.add(getString(R.string.color_blue));// 蓝色
		adapter.add(getString(R.string.color_gree));// 绿色
		adapter.add(getString(R.string.color_golden));// 金色
		adapter.add(getString(R.string.color_silvery));// 银色
		mColorSpinner.setAdapter(adapter);
		mColorSpinner.setPrompt(getString(R.string.selectColor));

		// 获取有效期显示TextView
		mYearTv = (TextView) findViewById(R.id.tv_authInfoAddCar_year);
		mMonthTv = (TextView) findViewById(R.id.tv_authInfoAddCar_month);
		// The three date fields start at today's date. onSaveBtn rebuilds the expiry from these
		// TextViews rather than from mYear, mMonth and mDay.
		mDayTv = (TextView) findViewById(R.id.tv_authInfoAddCar_day);
		// 设置当前时间
		setDateTime();

		// 获取车辆名称EditText
		mNameEt = (EditText) findViewById(R.id.et_authInfoAddCar_name);

		// 获取车辆图像list GridView
		mCarListGv = (GridView) findViewById(R.id.gv_authInfoAddCar_carList);
		mGridViewAdapter = new GridViewAdapter(mContext, mCarImgList);
		mCarListGv.setAdapter(mGridViewAdapter);
		mCarListGv.setOnItemClickListener(mGridViewOnItemClickListener);

		// 设置GirdView显示
		initGridView();

		// 设置TitleBar
		setTitleBar(getString(R.string.addCar), mOperationListener);
		// The right button's click reaches onSaveBtn through mOperationListener.
		setTitleBarRightBtnHide(false, getString(R.string.save));
	}

	/**
	 * Lays every photo out in a single row, hides the grid when the list is empty, and shows the
	 * add button only while fewer than three photos are present. The empty branch leaves the add
	 * button alone; any removal down to zero first passes through the non-empty branch, where the
	 * button was already made visible.
	 */
	private void initGridView() {
		if (mCarImgList.size() == 0) {
			// 没有图片
			mCarListGv.setVisibility(View.GONE);
		} else {
			// 有图片
			int itemWidth = BitmapUtil.getAddImgGridViewItemWidth(mContext);
			int itemSpacing = BitmapUtil.getAddImgGridViewItemSpacing(mContext);

			// Width is count × (item width + spacing) plus half a spacing, using integer division.
			// Example: two photos with width 100 and spacing 10 give 2 × 110 + 5 = 225 pixels,
			// with numColumns set to 2.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mCarImgList.size() * (itemWidth + itemSpacing)
							+ (itemSpacing / 2), LinearLayout.LayoutParams.WRAP_CONTENT);
			mCarListGv.setLayoutParams(params);
			mCarListGv.setColumnWidth(itemWidth);
			mCarListGv.setHorizontalSpacing(itemSpacing);
			// NO_STRETCH keeps every column at exactly itemWidth, so the cells fill the width
			// computed above and no more.
			mCarListGv.setStretchMode(GridView.NO_STRETCH);
			mCarListGv.setNumColumns(mCarImgList.size());
			mCarListGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			mGridViewAdapter.notifyDataSetChanged();
			mCarListGv.setVisibility(View.VISIBLE);

			if (mCarImgList.size() < 3) {
				mAddImgIv.setVisibility(View.VISIBLE);
			} else {
				mAddImgIv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Method name: onSaveBtn <br>
	 * Description: 保存事件 <br>
	 * 
	 */
	private void onSaveBtn() {
		// Checks run in the order name, plate, colour, serial, photos, expiry; the first failure
		// shows its toast and returns without sending anything.
		String name = mNameEt.getText().toString();
		// 验证输入的车辆名称
		if (Util.isEmpty(name)) {
			showToast(getString(R.string.carName_null_prompt));
			return;
		}

		String number = mNumberEt.getText().toString().trim();
		// 验证输入的车牌号
		if (Util.isEmpty(number)) {
			showToast(getString(R.string.carNumber_null_prompt));
			return;
		} else if (number.length() != 7) {
			// Length after trimming is the only plate rule applied here; a server result of 175
			// reuses this same message in jsonAddCar.
			showToast(getString(R.string.carNumber_format_prompt));
			return;
		}

		String color = mColorSpinner.getSelectedItem().toString();
		// 验证输入的车身颜色
		if (Util.isEmpty(color)) {
			showToast(getString(R.string.carColor_null_prompt));
			return;
		}

		// The serial is optional. An empty value is sent as-is, while a non-empty one must pass
		// FormatCheck.isNumber with 4 as its second argument.
		String drivingNo = mDrivingNoEt.getText().toString().trim();
		// 验证行驶证序列号
		if (!Util.isEmpty(drivingNo)) {
			if (!FormatCheck.isNumber(drivingNo, 4)) {
				showToast(getString(R.string.carDrivingNo_fail_prompt));
				return;
			}
		}

		// 验证车辆图像list
		if (mCarImgList.size() == 0) {
			showToast(getString(R.string.carImg_null_prompt));
			return;
		}

		// Produces year-month-day joined by hyphens. updateDateDisplay pads month and day, so
		// month 3 and day 7 appear as 03 and 07.
		String expire = mYearTv.getText().toString() + "-"
				+ mMonthTv.getText().toString() + "-"
				+ mDayTv.getText().toString();

		// Only an expiry that FormatCheck.checkDateAfterCurrent accepts leads to the upload;
		// otherwise the validity toast is shown.
		if (FormatCheck.checkDateAfterCurrent(expire)) {
			mName = name;
			mNumber = number;
			mColor = color;
			mDrivingNo = drivingNo;

			List<HashMap<String, String>> filePathList = new ArrayList<HashMap<String, String>>();
			String upfile = null;
			// Each image gets the form field name uploadedfile plus its index, and upfile joins
			// those names with commas. With three photos, upfile becomes
			// uploadedfile0,uploadedfile1,uploadedfile2.
			for (int i = 0; i < mCarImgList.size(); i++) {
				String filePath = mCarImgList.get(i);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("FilePath", filePath);
				hashMap.put("FormName", "uploadedfile" + i);
				filePathList.add(hashMap);
				
				if (upfile == null) {
					upfile = "uploadedfile" + i;
				} else {
					upfile = upfile + ",uploadedfile" + i;
				}
			}

			addCarHttpRequest(mName, filePathList, upfile,
					mNumber, mColor, mDrivingNo, expire);

		} else {
			showToast(getString(R.string.validity_error_prompt));
		}
	}

	/**
	 * 新增车辆
	 *
	 * 
	 */
	public void addCarHttpRequest(String name,
			List<HashMap<String, String>> filePathList, String upfile, String carno,
			String color, String license, String expire) {

		// Returns silently when any required value is missing. license is the only argument left
		// unchecked, matching the optional serial in onSaveBtn.
		if (filePathList == null || filePathList.size() == 0 || Util.isEmpty(upfile) 
				|| Util.isEmpty(name) || Util.isEmpty(carno)
				|| Util.isEmpty(color) || Util.isEmpty(expire)) {
			return;
		}

		// 相对于webpath路径
		String api = "/car/add";
		// 防止mAddAuthInfoCarAuthHttpRequest为空
		if (mAddAuthInfoCarAuthHttpRequest == null) {
			// The request helper needs the bound HttpRequestServiceOperate. While the service is
			// unbound the helper stays null and the save ends with a failure toast; a later tap
			// tries again.
			HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
			if (httpRequestServiceOperate != null) {
				mAddAuthInfoCarAuthHttpRequest = new AddAuthInfoCarAuthHttpRequest(
						mContext, getHttpRequestServiceOperate());
			}
		}

		if (mAddAuthInfoCarAuthHttpRequest == null) {
			// 服务还没绑定
			showToast("新增车辆失败");
		} else {
			// On a true return the progress dialog opens, and onReceiveHttpRequestResponse closes
			// it once the matching reply arrives.
			if (mAddAuthInfoCarAuthHttpRequest.sendHttpRequest(api, filePathList, 
					upfile, name, carno, color, license,expire)) {
				showProgressDialog();
			} else {
				showToast("新增车辆失败");
			}
		}
	}

	// 接收http请求响应
	@Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time,
			String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult,
				extendParam);

		// Responses are matched first by tag, then by the send time stored on the helper, so a
		// reply with the same tag but a different time is ignored.
		if ("AddAuthInfoCarAuth".equals(httpTag)) {
			// 新增车辆
			if (mAddAuthInfoCarAuthHttpRequest != null
					&& time == mAddAuthInfoCarAuthHttpRequest.getTime()) {
				// 结束等待提示
				closeProgressDialog();
				// 连接服务器失败
				if ("HttpRequestConnectError".equals(responseResult)) {
					// HttpRequestConnectError is a plain marker string for a failed connection,
					// not JSON, so it is handled before any parsing.
					showToast(getString(R.string.serverConnectError));
				} else {
					jsonAddCar(responseResult);
				}
			}
		}
	}

	/**
	 * @Title: jsonAddCar
	 * @Description: 解析数据
	 * @param resultResponse
	 * @return void
	 * @throws
	 */
	private void jsonAddCar(String resultResponse) {
		JSONObject resultResponseJSONObject;

		try {
			resultResponseJSONObject = new JSONObject(resultResponse);

			// The data field is read only when checkServerResponse accepts the outer object. That
			// field holds JSON text, which is parsed a second time to reach result.
			if (checkServerResponse(resultResponseJSONObject,
					mContext.getString(R.string.operateFail), true)) {

				String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);

				String result = Util.getStringFromJSONObject(dataJSONObject,
						"result");

				// 101 means the car was added: the screen returns RESULT_OK with an empty Intent
				// and closes. 175 shows the plate-format message, and any other code shows the
				// generic failure.
				if (result.equals("101")) {
					// 添加成功
					showToast(getString(R.string.operateSuccess));

					Intent resultIntent = new Intent();
					this.setResult(RESULT_OK, resultIntent);
					finish();
				} else if (result.equals("175")) {
					showToast(getString(R.string.carNumber_format_prompt));
				} else {
					// 添加失败
					showToast(getString(R.string.operateFail));
				}
			}
		} catch (JSONException e) {
			// A malformed body, or a data field that is not a JSON object, lands here and shows
			// the generic failure toast.
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.operateFail));
		}

	}

	/**
	 * Method name: createSelectedImgWayDialog <br>
	 * Description: 显示选择图像获取方式dialog <br>
	 * 
	 */
	private void createSelectedImgWayDialog() {
		// Each call builds a new dialog, replaces mSelectImgWayDialog and wires its three buttons.
		// Every button dismisses the dialog before acting.
		mSelectImgWayDialog = new CustomDialog(this,
				R.layout.dialog_selected_img_way, R.style.CustomDialogTheme);
		mSelectImgWayDialog.setCanceledOnTouchOutside(true);
		mSelectImgWayDialog.setCancelable(true);
		mSelectImgWayDialog.show();
		// 从相册中选择
		Button albumBtn = (Button) mSelectImgWayDialog
				.findViewById(R.id.btn_dialogSelectedImgWay_fromAlbum);
		albumBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.dismiss();
				// Both gallery and camera require external storage, checked through
				// Util.isSDcardExist.
				if (Util.isSDcardExist()) {
					UIHelper.getImgFromAlbum(AuthInfo_AddCarActivity.this,
							PHOTO_REQUEST_GALLERY);
				} else {
					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
				}
			}
		});
		// 拍照
		Button photographBtn = (Button) mSelectImgWayDialog
				.findViewById(R.id.btn_dialogSelectedImgWay_photograph);
		photographBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.dismiss();
				if (Util.isSDcardExist()) {
					// createFile leaves mPhotoFile null when storage is absent, which is why the
					// field is checked before the camera is launched with it as the output file.
					createFile();
					if (mPhotoFile != null) {
						// 调用相机拍照
						UIHelper.photograph(AuthInfo_AddCarActivity.this,
								mPhotoFile, PHOTO_REQUEST_TAKEPHOTO);
					} else {
						showToast(getString(R.string.unablePhotoGraph));
					}

				} else {
					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
				}
			}
		});
		// 取消
		Button cancelBtn = (Button) mSelectImgWayDialog
				.findViewById(R.id.btn_dialogSelectedImgWay_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.dismiss();
			}
		});
	}

	/**
	 * @Title: cutPhoto
	 * @Description: 裁剪成方形
	 * @param uri
	 * @return void
	 * @throws
	 */
	private void cutPhoto(Uri uri) {
		if (!Util.isSDcardExist()) {
			showToast(getString(R.string.modifyHeadImg_noScard_prompt));
		} else if (uri == null) {
			showToast(getString(R.string.cutImg_Fail_prompt));
		} else {
			UIHelper.cropImage(this, uri, 150, 150, PHOTO_REQUEST_CUT);
		}
	}

	/**
	 * @Title: getCutPic
	 * @Description: 获取剪裁之后的图片并保存
	 * @param picdata
	 * @return void
	 * @throws
	 */
	private void getCutPic(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The crop result carries its bitmap inline under the data extra; the bitmap is
			// written to a new file, and that path is appended to the photo list.
			Bitmap photo = bundle.getParcelable("data");
			
			if (photo == null) {
				showToast(getString(R.string.cutImg_Fail_prompt));
			} else {
				String imgePath = saveCropBitmapToSDcard(photo);
				mCarImgList.add(imgePath);

				initGridView();
			}
		} else {
			showToast(getString(R.string.cutImg_Fail_prompt));
		}

	}

	/**
	 * @Title: createFile
	 * @Description: 创建图像缓存
	 * @return void
	 * @throws
	 */
	private void createFile() {
		// Any file mPhotoFile still points to is deleted before a new name is chosen. This is why
		// saveCropBitmapToSDcard clears the field after a successful save.
		if (mPhotoFile != null) {
			if (mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
		}
		// mPhotoFile stays null when there is no external storage, and callers test for null to
		// detect that.
		mPhotoFile = null;
		if (Util.isSDcardExist()) {
			// sd卡存在
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/51shunfendche/tmp");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// A freshly named file that already exists is deleted, so the camera or the crop save
			// starts from an empty file.
			String fileName = Util.getImgFileName();
			mPhotoFile = new File(dir, fileName);
			if (mPhotoFile != null) {
				if (mPhotoFile.exists()) {
					mPhotoFile.delete();
				}
			}
		}// else SD卡不存在
	}

	/**
	 * @Title: saveCropBitmapToSDcard
	 * @Description: 将剪裁后的图片保存到SD卡
	 * @param photo
	 * @return String 图片路径，失败时为null
	 * @throws
	 */
	public String saveCropBitmapToSDcard(Bitmap photo) {
		// Writes JPEG at quality 100. Returns the absolute path, or null when storage is absent or
		// writing throws.
		String imgePath = null;
		createFile();
		if (mPhotoFile != null) {
			try {
				mPhotoFile.createNewFile();
				/* Create a FileOutputStream object */
				FileOutputStream fOut;
				try {
					fOut = new FileOutputStream(mPhotoFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();

					imgePath = mPhotoFile.getAbsolutePath();
					// Clearing the field hands the file over to mCarImgList; otherwise the next
					// createFile call would delete the saved image.
					mPhotoFile = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} // end try
			} catch (IOException e1) {
				e1.printStackTrace();
			} // end try
		}
		return imgePath;
	}

	/**
	 * @Title: showDeleteNoticeDialog
	 * @Description: 显示是否删除提示dialog
	 * @param index
	 * @return void
	 * @throws
	 */
	private void showDeleteNoticeDialog(int index) {
		final int indexFinal = index;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getString(R.string.deleteImg_prompt));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 执行操作
						mCarImgList.remove(indexFinal);

						initGridView();
					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * @Title: setDateTime
	 * @Description: 设置当前时间
	 * @param
	 * @return void
	 * @throws
	 */
	private void setDateTime() {
		// 获取当前时间
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so mMonth
		// keeps that form throughout.
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDateDisplay();
	}

	/**
	 * @Title: updateDateDisplay
	 * @Description: 更新日期显示
	 * @param
	 * @return void
	 * @throws
	 */
	private void updateDateDisplay() {
		mYearTv.setText("" + mYear);
		// Month is shown one-based and padded to two digits: mMonth 0 shows 01 and mMonth 11 shows
		// 12. Day 5 shows 05. onSaveBtn relies on this padding when it joins the expiry string.
		mMonthTv.setText(mMonth + 1 < 10 ? "0" + (mMonth + 1) : ""
				+ (mMonth + 1));
		mDayTv.setText(mDay < 10 ? "0" + mDay : "" + mDay);
	}
	
	/**
	 * Method name: deleteImage <br>
	 * Description: 删除图片 <br>
	 * 
	 * @param index
	 */
	private void deleteImage(int index) {
		log("deleteImage : index = "+index);
		
		// The bounds check keeps a -1 fallback or an out-of-range index from throwing. After
		// removal the grid is resized, which also brings back the add button when the list falls
		// below three.
		if (index >= 0 && index < mCarImgList.size()) {
			// 删除图片
			mCarImgList.remove(index);
			initGridView();
		}
	}

	/**
	 * @ClassName: GridViewAdapter
	 * @Description: 车辆图像GridView适配器
	 * 
	 */
	private class GridViewAdapter extends BaseAdapter {

		private final Context mContext;
		private LayoutInflater mInflater;
		private List<String> mCarImgList;

		public GridViewAdapter(Context context, List<String> carImgList) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Keeps the caller's list by reference, so the activity's adds and removes show on the
			// next notifyDataSetChanged without any copying.
			if (carImgList != null) {
				mCarImgList = carImgList;
			} else {
				mCarImgList = new ArrayList<String>();
			}
		}

		@Override
		public int getCount() {
			return mCarImgList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCarImgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String imgPath = mCarImgList.get(position);

			CellHolder cellHolder;

			// convertView is non-null when the GridView recycles a cell, and the CellHolder stored
			// in its tag saves a second findViewById.
			if (convertView == null) {
				cellHolder = new CellHolder();

				convertView = mInflater.inflate(R.layout.gridview_item_add_car,
						null);

				cellHolder.carImageIv = (ImageView) convertView
						.findViewById(R.id.iv_gridViewItemAddCar_car);

				convertView.setTag(cellHolder);
			} else {
				cellHolder = (CellHolder) convertView.getTag();
			}

			int width = (int) mContext.getResources().getDimension(
					R.dimen.img_gridview_width);
			int height = (int) mContext.getResources().getDimension(
					R.dimen.img_gridview_height);

			// Every getView call decodes the image again through BitmapUtil.cutImgRatio at the
			// img_gridview dimensions; the holder caches only the ImageView lookup, not the
			// bitmap.
			Bitmap bitmap = BitmapUtil.cutImgRatio(imgPath, width, height);
			cellHolder.carImageIv.setImageBitmap(bitmap);

			return convertView;
		}

	}

	/**
	 * GridView Item的视图缓存
	 */
	private class CellHolder {
		/**
		 * Stored as each cell view's tag by getView, so a recycled cell reaches its ImageView
		 * directly.
		 */
		ImageView carImageIv;
	}
}
