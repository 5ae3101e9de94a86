/*
 * Lets the user fill in a driving-licence authentication form and submit it, either as a new
 * record or as an edit of an existing one. The form holds a licence number, a validity date and
 * vehicle images. When the launching intent carries a DrivingAuthRecordId, the screen first
 * fetches that record and fills the form from the JSON reply; otherwise it starts with an empty
 * image list and today's date. Camera and gallery images arrive through onActivityResult and are
 * stored as ImgId/ImgUrl maps in mDrivingAuthInfo's list, with locally added ones tagged addImg.
 * On save, only tagged entries are uploaded as multipart files, and in edit mode the ids of
 * removed server images are sent as a comma-separated list. Both HTTP requests report to one
 * listener, which dispatches by request tag to the matching JSON parser.
 */
package com.torlerix.owner.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.CarInfoImgGridViewAdapter;
import com.torlerix.owner.entity.DrivingAuthInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份认证-行驶证认证
 * 
 */
public class AuthInfo_DrivingAuthActivity extends BaseActivity {
	/**
	 * Request codes 1 to 4 are matched in onActivityResult. DATE_DIALOG_ID also has the value 1,
	 * but it goes through the managed-dialog channel rather than activity results, so the two
	 * never meet.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照 
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择 
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪结果 
	private static final int PHOTO_REQUEST_DELETE_IMG = 4;// 删除图片Result Code
	private static final int DATE_DIALOG_ID = 1;// 选择日期对话框ID
	/**
	 * Tags let the single shared listener tell the submit request from the fetch request.
	 */
	private static final String HTTP_REQUEST_TAG_DRIVING_AUTH = "DrivingAuth"; // 行驶证认证、修改
	private static final String HTTP_REQUEST_TAG_GET_DRIVING_AUTH_INFO = "GetDrivingAuthInfo"; // 获得行驶证信息
	/**
	 * Stored as ImgId on images picked on this device: onSaveBtn uploads only entries with this
	 * id, and deletions record only ids that differ from it.
	 */
	private static final String ADD_IMG_ID = "addImg"; // 本地新增图片的Id
	
	/**
	 * Target file for the camera, rebuilt by createFile; saveCropBitmapToSDcard sets it back to
	 * null after writing.
	 */
	private File mPhotoFile;
	private CustomDialog mSelectImgWayDialog;
	private LinearLayout mValidityLl; // 有效期
	private TextView mYearTv,mMonthTv,mDayTv;
	/**
	 * mMonth is zero-based like Calendar and DatePicker; updateDateDisplay shows it plus one.
	 */
	private int mYear, mMonth, mDay;
	private ImageView mAddImgIv; // 添加图片
	private EditText mDrivingLicenseNoEt; // 行驶证号

	/**
	 * Owns the image list that the grid adapter shares; in edit mode it stays null until the fetch
	 * reply is parsed.
	 */
	private DrivingAuthInfo mDrivingAuthInfo;
	private GridView mCarListGv; // 车图片列表
	private CarInfoImgGridViewAdapter mCarInfoImgGridViewAdapter;
	
	private String mDrivingAuthRecordId; // 行驶证纪录Id
	/**
	 * Comma-separated server image ids removed in this session, sent as delimgs on modify; null
	 * while nothing has been removed.
	 */
	private String mDeteleImgId; // 删除图片Id
	private String mDrivingLicenseNo; // 行驶证号
	private String mValidity; // 有效期
	/**
	 * Set by initData from the intent, and switched to true after a successful first submission.
	 */
	private boolean isEditRecord; // 是否修改行驶证认证信息
	
	private HttpRequest mDrivingAuthRequest; // 行驶证认证、修改
	private HttpRequest mGetDrivingAuthInfoHttpRequest; // 获得行驶证信息
	
	/** title bar按钮事件响应 */
	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {
		@Override
		public void operationEvent(View v) {
			onSaveBtn();
		}
		@Override
		public void backEvent() {
			finish();
		}
	};
	
	/** 按钮点击事件响应 */
	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_authInfoDrivingAuth_validity: // 有效期
				// Managed dialog: onCreateDialog builds the picker from mYear/mMonth/mDay on first
				// use, and Android reuses that instance on later calls.
				showDialog(DATE_DIALOG_ID);
				break;
			case R.id.iv_authInfoDrivingAuth_addImg: // 添加图片按钮
				// In edit mode the info object is null until the fetch reply arrives, so taps are
				// ignored until then.
				if (mDrivingAuthInfo == null) {
					break;
				}
				// The add flow opens only while fewer than three images are listed; initGridView
				// hides the button at three.
				if(mDrivingAuthInfo.getImageUrls().size() < 3){
					createSelectedImgWayDialog();
				}else{
					showToast(getString(R.string.carImg_more_prompt));
				}
				break;

			default:
				break;
			}
		}
	};
	
	/** Grid View 点击事件响应 */
	private android.widget.AdapterView.OnItemClickListener mGridViewOnItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			log("GridView OnItemClickListener arg1 = " + arg1
					+ ", arg2 = " + arg2);
			
			// arg2 indexes the same list the adapter shows. The viewer is started for result with
			// PHOTO_REQUEST_DELETE_IMG and this position, which comes back as AdditionInt to
			// deleteImage.
			List<HashMap<String, String>> imgUrls = mDrivingAuthInfo.getImageUrls();
			String bitmapUrl = imgUrls.get(arg2).get("ImgUrl");// 图片网络地址
			String bitmapPath = BitmapUtil
					.getImageLocalPathFromUrl(bitmapUrl);// 图片本地地址
			UIHelper.enterImageShowActivity(AuthInfo_DrivingAuthActivity.this, mContext, bitmapPath, getString(R.string.drivingLicenceAuth), getString(R.string.delete),PHOTO_REQUEST_DELETE_IMG, arg2);
		}
	};
	
	/**
	 * Http request listener.监听返回Json数据并进行解析
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");

			// Both known tags show the progress dialog; any other tag is ignored.
			if (requestTag.equals(HTTP_REQUEST_TAG_DRIVING_AUTH)) {
				showProgressDialog(); // Progress 进度条
			} else if (requestTag.equals(HTTP_REQUEST_TAG_GET_DRIVING_AUTH_INFO)) {
				showProgressDialog(); // Progress 进度条
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag,
				String resultResponse) {
			log("receiveResponse() ...");

			// Each tag closes the progress dialog and hands the raw body to its own parser.
			if (requestTag.equals(HTTP_REQUEST_TAG_DRIVING_AUTH)) {
				closeProgressDialog(); // 关闭Progress 进度条
				jsonDrivingAuth(resultResponse);
			} else if (requestTag.equals(HTTP_REQUEST_TAG_GET_DRIVING_AUTH_INFO)) {
				closeProgressDialog(); // 关闭Progress 进度条
				jsonParseGetDrivingAuthInfo(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			// Failures only close the progress dialog and show a tag-specific toast; form contents
			// are kept.
			if (requestTag.equals(HTTP_REQUEST_TAG_DRIVING_AUTH)) {
				closeProgressDialog(); // 关闭Progress 进度条
				showToast(getString(R.string.upload_fail_prompt));
			} else if (requestTag.equals(HTTP_REQUEST_TAG_GET_DRIVING_AUTH_INFO)) {
				closeProgressDialog(); // 关闭Progress 进度条
				showToast(getString(R.string.getDataFail));
			}
		}
	};
	

	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker's month is zero-based and is stored unchanged; updateDateDisplay converts
			// it for display.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;        	
			updateDateDisplay();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.auth_info_driving_auth);
		
		// 初始化数据,如果错误直接退出
        if (!initData()) {
        	// If initData reports failure, the activity closes before any view is looked up.
        	finish();
        	return ;
        }

        initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops any request still running and clears the reference, so its listener callbacks
		// don't run after the activity is destroyed.
		if (mDrivingAuthRequest != null) {
			mDrivingAuthRequest.stopRequest();
			mDrivingAuthRequest = null;
		}
		if (mGetDrivingAuthInfoHttpRequest != null) {
			mGetDrivingAuthInfoHttpRequest.stopRequest();
			mGetDrivingAuthInfoHttpRequest = null;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) {
		case DATE_DIALOG_ID:
			// DatePickerDialog takes a zero-based month, which matches mMonth.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped for every request code, before any case below
		// runs.
		if (resultCode != RESULT_OK) {
			return ;
		}
		HashMap<String, String> hashMap;
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
			if (mPhotoFile != null) {
				/**
				 * 把照片保存成字符串路径
				 */
				String tmpImgPath = mPhotoFile.getAbsolutePath();
				// The camera wrote into mPhotoFile; BitmapUtil.saveCureImg returns the path that
				// is stored, and an empty result is treated as failure.
				String imgPath2 = BitmapUtil.saveCureImg(tmpImgPath);
				if (!Util.isEmpty(imgPath2)) {
					/** 成功添加到列表 */
					if (mDrivingAuthInfo.getImageUrls() == null) {
						mDrivingAuthInfo.setImageUrls(new ArrayList<HashMap<String, String>>());
					}
					hashMap = new HashMap<String, String>();
					hashMap.put("ImgId", ADD_IMG_ID);
					hashMap.put("ImgUrl", imgPath2);
					// The new entry carries the local marker and a local path; initGridView
					// resizes the grid and refreshes the adapter that shares this list.
					mDrivingAuthInfo.getImageUrls().add(hashMap);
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
		case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
			// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				// The gallery Uri is resolved to a file path, then processed the same way as a
				// camera photo.
				String tmpImgPath = BitmapUtil.getPathFromUri(uri,this);
				String imgePath = BitmapUtil.saveCureImg(tmpImgPath);
				if (!Util.isEmpty(imgePath)) {
					/** 成功添加到列表 */
					if (mDrivingAuthInfo.getImageUrls() == null) {
						mDrivingAuthInfo.setImageUrls(new ArrayList<HashMap<String, String>>());
					}
					hashMap = new HashMap<String, String>();
					hashMap.put("ImgId", ADD_IMG_ID);
					hashMap.put("ImgUrl", imgePath);
					mDrivingAuthInfo.getImageUrls().add(hashMap);
					initGridView();
				} else {
					showToast(mContext.getString(R.string.getImg_fail_prompt));
				}
			}
			createSelectedImgWayDialog();
			mSelectImgWayDialog.dismiss();
			break;
		case PHOTO_REQUEST_CUT:// 返回的结果
			// getCutPic reads the cropped bitmap from the result's extras.
			if(data != null){
				getCutPic(data);
			}
			createSelectedImgWayDialog();
			mSelectImgWayDialog.dismiss();
			break;
		case PHOTO_REQUEST_DELETE_IMG:// 删除图片
			if (data != null) {
				/**
				 * 拿到所删除的图片一维数组中的index
				 */
				int index = data.getIntExtra("AdditionInt", -1);
				deleteImage(index);
			}
			break;
		default:
			break;
		}
		// The superclass sees the result after this screen has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化数据
	 * @return true表示数据初始化成功false表示数据初始化失败,后续不能进行
	 */
	private boolean initData() {
		
		mDeteleImgId = null;
		// A non-empty record id selects edit mode; an empty string is normalised to null so later
		// checks see one form.
		mDrivingAuthRecordId = getIntent().getStringExtra("DrivingAuthRecordId");
		if(!Util.isEmpty(mDrivingAuthRecordId)) {
			isEditRecord = true;
		} else  {
			isEditRecord = false;
			mDrivingAuthRecordId = null;
		}
		return true;
	}

	private void initView() {
		
		// 添加图片
		mAddImgIv = (ImageView) findViewById(R.id.iv_authInfoDrivingAuth_addImg);
		mAddImgIv.setOnClickListener(mViewOnClickListener);
		
		// 行驶证号
		mDrivingLicenseNoEt = (EditText) findViewById(R.id.et_authInfoDrivingAuth_drivingLicenseNo);
		
		// 有效期
		mValidityLl = (LinearLayout) findViewById(R.id.ll_authInfoDrivingAuth_validity);
		mValidityLl.setOnClickListener(mViewOnClickListener);
		
		// 年月日
		mYearTv = (TextView)findViewById(R.id.tv_authInfoDrivingAuth_year);
		mMonthTv = (TextView)findViewById(R.id.tv_authInfoDrivingAuth_month);
		mDayTv = (TextView)findViewById(R.id.tv_authInfoDrivingAuth_day);
		
		// 初始化Title Bar
    	setTitleBar(getString(R.string.drivingLicenceAuth), mOperationListener);
		// 右边按钮
        setTitleBarRightBtnHide(false, getString(R.string.save));
		
        // In edit mode the grid is not bound here; setContent binds it once the fetch reply is
        // parsed.
        if(isEditRecord) { // 修改的情况
        	// 获得行驶证信息
        	getDrivingAuthInfoHttpRequest(mDrivingAuthRecordId);
        	
        } else { // 认证的情况
        	if (mDrivingAuthInfo == null) {
            	mDrivingAuthInfo = new DrivingAuthInfo();
                mDrivingAuthInfo.setImageUrls(new ArrayList<HashMap<String, String>>());
        	}
        	// Passing null fills the date fields with today.
        	setDateTime(null);
        	
        	//车辆图片
        	mCarListGv = (GridView)findViewById(R.id.gv_authInfoDrivingAuth_carList);
        	// The adapter receives the same list object, so entries added or removed later appear
        	// after notifyDataSetChanged in initGridView.
        	mCarInfoImgGridViewAdapter = new CarInfoImgGridViewAdapter(mContext, mDrivingAuthInfo.getImageUrls());
        	mCarListGv.setAdapter(mCarInfoImgGridViewAdapter);
        	mCarListGv.setOnItemClickListener(mGridViewOnItemClickListener);
        	initGridView();
        }
	}
	
	/**
	 * 查看以前输入的内容
	 */
	private void setContent(DrivingAuthInfo drivingAuthInfo) {

        // A null record leaves the form untouched.
        if(drivingAuthInfo!=null){
            // 行驶证号
        	mDrivingLicenseNoEt.setText(drivingAuthInfo.getDrivingLicenseNo());
            
            // 有效期
            setDateTime(drivingAuthInfo.getValidity());
        
            //车辆图片
            mCarListGv = (GridView)findViewById(R.id.gv_authInfoDrivingAuth_carList);
            // The rebinding uses the parsed record's list, which is the list later edits change.
            mCarInfoImgGridViewAdapter = new CarInfoImgGridViewAdapter(mContext, drivingAuthInfo.getImageUrls());
            mCarListGv.setAdapter(mCarInfoImgGridViewAdapter);
            mCarListGv.setOnItemClickListener(mGridViewOnItemClickListener);
            initGridView();
        }
	}
	
	/**
	 * 初始化GridView，车图片
	 */
	private void initGridView(){
		// An empty list hides the grid; only a non-empty list reaches the sizing and add-button
		// logic below.
		if (mDrivingAuthInfo.getImageUrls().size() == 0) {
			mCarListGv.setVisibility(View.GONE);
		} else {
			int itemWidth = BitmapUtil.getAddImgGridViewItemWidth(mContext);
			int itemSpacing = BitmapUtil
					.getAddImgGridViewItemSpacing(mContext);
			// One row is sized to fit every image. For example, with item width 100, spacing 10
			// and two images, the width is (100+10)*2 + 10/2 = 225 with two columns.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(itemWidth + itemSpacing)
							* mDrivingAuthInfo.getImageUrls().size()
							+ itemSpacing / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			mCarListGv.setLayoutParams(params);
			mCarListGv.setColumnWidth(itemWidth);
			mCarListGv.setHorizontalSpacing(itemSpacing);
			// NO_STRETCH keeps each column at itemWidth, so the computed row width holds.
			mCarListGv.setStretchMode(GridView.NO_STRETCH);
			mCarListGv.setNumColumns(mDrivingAuthInfo.getImageUrls().size());
			mCarListGv.setSelector(new ColorDrawable(
					Color.TRANSPARENT));
			mCarInfoImgGridViewAdapter.notifyDataSetChanged();
			mCarListGv.setVisibility(View.VISIBLE);
			// At three images the add button disappears, matching the limit checked in the click
			// handler.
			if(mDrivingAuthInfo.getImageUrls().size() < 3){
				mAddImgIv.setVisibility(View.VISIBLE);
			}else{
				mAddImgIv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * title bar点击保存按钮响应函数
	 */
	private void onSaveBtn() {
		/** 判断用户填写信息是否符合要求 */
		String drivingLicenseNo; // 行驶证号

		drivingLicenseNo = mDrivingLicenseNoEt.getText().toString();
		
		if (Util.isEmpty(drivingLicenseNo)) {
			showToast(getString(R.string.drivingLicenseNo_null_prompt));
			return;
		}
		mDrivingLicenseNo = drivingLicenseNo;
		
		// The validity string is the year text, the zero-padded month and the zero-padded day
		// joined with hyphens, the same layout setDateTime splits. FormatCheck must report it as
		// after the current date.
		mValidity = new StringBuilder().append(mYearTv.getText().toString())
		.append("-").append(mMonthTv.getText().toString()).append("-").append(mDayTv.getText().toString()).toString();
		if(!FormatCheck.checkDateAfterCurrent(mValidity)){
			showToast(getString(R.string.validity_error_prompt));
			return;
		}
		
		/** 车辆图片 */
		if (mDrivingAuthInfo == null) {
			return;
		}
		List<HashMap<String, String>> imageUrls = mDrivingAuthInfo.getImageUrls();
		
		// At least one image, old or new, must remain before anything is sent.
		if (imageUrls == null || imageUrls.size() == 0) {
			showToast(getString(R.string.img_null_prompt));
			return;
		}
		/**
		 * 将所要上传的数据添加到集合中
		 */
		List<HashMap<String, String>> filePathList = new ArrayList<HashMap<String, String>>();
		String upfile = null;
		// Form names use the list position, so numbering can have gaps. Entries [server, local,
		// local] give upfile "uploadedfile1,uploadedfile2", and each FormName matches its file;
		// upfile stays null when nothing is local.
		for (int i = 0; i < imageUrls.size(); i++) {
			HashMap<String, String> imgUrlHashMap = imageUrls.get(i);
			String imgId = imgUrlHashMap.get("ImgId");
			if(ADD_IMG_ID.equals(imgId)){
				String filePath = imgUrlHashMap.get("ImgUrl");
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
		}
		// A new record needs new files (addDrivingAuthHttpRequest returns early otherwise), while
		// a modify may carry only field changes and deletions.
		if (!isEditRecord) { // 认证
			addDrivingAuthHttpRequest(filePathList, upfile, mDrivingLicenseNo,
					mValidity);
        } else { // 修改
        	modifyDrivingAuthHttpRequest(filePathList, upfile, mDeteleImgId,
    				mDrivingLicenseNo, mValidity, mDrivingAuthRecordId);
        } 
	}

	/**
	 * 选择图片的方式
	 */
	private void createSelectedImgWayDialog() {
		// Each call builds a new dialog, and mSelectImgWayDialog always refers to the latest one.
		mSelectImgWayDialog = new CustomDialog(this,
				R.layout.dialog_selected_img_way,
				R.style.CustomDialogTheme);
		mSelectImgWayDialog.setCanceledOnTouchOutside(true);
		mSelectImgWayDialog.setCancelable(true);
		mSelectImgWayDialog.show();
		
		/** 从相册中选择按钮 */	
		Button albumBtn = (Button) mSelectImgWayDialog
				.findViewById(R.id.btn_dialogSelectedImgWay_fromAlbum);
		albumBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The chooser closes before the gallery opens, so returning from the picker shows
				// the form.
				mSelectImgWayDialog.dismiss();
				
				// 是否有SD卡
				if (Util.isSDcardExist()) {	
					UIHelper.getImgFromAlbum(AuthInfo_DrivingAuthActivity.this, PHOTO_REQUEST_GALLERY);
				} else {
					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
					return;
				}
			}
		});
		
		/** 照相按钮 */
		Button photographBtn = (Button) mSelectImgWayDialog
				.findViewById(R.id.btn_dialogSelectedImgWay_photograph);
		photographBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.dismiss();
				
				// 是否有SD卡
				if (Util.isSDcardExist()) {				
					// createFile leaves mPhotoFile null when storage is unavailable, which the
					// check below turns into a toast.
					createFile(); // 建立一个文件，如果照相的话

					if(mPhotoFile != null) { // SD卡正常
						UIHelper.photograph(AuthInfo_DrivingAuthActivity.this, mPhotoFile, PHOTO_REQUEST_TAKEPHOTO); 
					} else { // 照片获取失败
						showToast(getString(R.string.unablePhotoGraph));
					}
		       
				} else {
					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
					return;
				}	
			}
		});
		
		/** 取消按钮 */
		Button cancelBtn = (Button) mSelectImgWayDialog
				.findViewById(R.id.btn_dialogSelectedImgWay_cancel);
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.dismiss();
			}
		});
	}
	
	
	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void cutPhoto(Uri uri) {
		// 是否有SD卡
		if (!Util.isSDcardExist()) {
			showToast(getString(R.string.modifyHeadImg_noScard_prompt));
			return;
		}
		
		if (uri == null) {
			showToast(getString(R.string.cutImg_Fail_prompt));
			return;
		}
		
		// Asks for a 150 by 150 crop, whose result comes back under PHOTO_REQUEST_CUT.
		UIHelper.cropImage(this, uri, 150, 150, PHOTO_REQUEST_CUT);
	}
	
	
	/**
	 * 获得裁剪后的图片，并添加到列表
	 * 
	 * @param picdata
	 */
	private void getCutPic(Intent picdata) {
		String imgePath;
		HashMap<String, String> hashMap;
		
		Bundle bundle = picdata.getExtras();
		
		if (bundle == null) {
			showToast(getString(R.string.cutImg_Fail_prompt));
			return;
		}
		
		// The cropped bitmap is read from the "data" extra; a missing bundle or bitmap shows the
		// crop failure toast and adds nothing.
		Bitmap photo = bundle.getParcelable("data");
		
		if (photo == null) {
			showToast(getString(R.string.cutImg_Fail_prompt));
			return;
		}
		
		/**
		 * 把bitmap类型的数据保存成一张图片到本地
		 */
		imgePath = saveCropBitmapToSDcard(photo);
		/** 成功添加到列表 */
		if (mDrivingAuthInfo.getImageUrls() == null) {
			mDrivingAuthInfo.setImageUrls(new ArrayList<HashMap<String, String>>());
		}
		hashMap = new HashMap<String, String>();
		hashMap.put("ImgId", ADD_IMG_ID);
		hashMap.put("ImgUrl", imgePath);
		mDrivingAuthInfo.getImageUrls().add(hashMap);
		initGridView();
	}
	
	/**
	 * 在tmp文件夹下建立一个图片文件
	 */
	private void createFile() {
		// The previous target file is deleted first. A file already saved by
		// saveCropBitmapToSDcard is spared because that method clears mPhotoFile.
		if (mPhotoFile != null && mPhotoFile.exists()) {
			mPhotoFile.delete();
		}
		mPhotoFile = null;

		if (Util.isSDcardExist()) {
			File dir = new File(
					Environment.getExternalStorageDirectory()
							+ "/51shunfendche/tmp");
			if (!dir.exists()) {// create directory if not exist
				dir.mkdirs();
			}
			// The file name comes from Util.getImgFileName; a leftover file with that name is
			// deleted so the new image starts from an empty file.
			String fileName = Util.getImgFileName();
			mPhotoFile = new File(dir, fileName);
			if (mPhotoFile != null && mPhotoFile.exists()) {// if jpg file
															// exist
															// delete it...
				mPhotoFile.delete();
			}
		}
	}

	/**
	 * 将图片保存到本地 返回String路径地址
	 * 
	 * @return
	 */
	public String saveCropBitmapToSDcard(Bitmap photo) {
		String path = null;

		/**
		 * 文件实例化
		 */
		createFile();
		if (mPhotoFile != null) {
			try {
				// Creates the empty file, then writes the bitmap as JPEG at quality 100.
				mPhotoFile.createNewFile();
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(mPhotoFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
					path = mPhotoFile.getAbsolutePath();
					// Clearing mPhotoFile keeps the next createFile call from deleting the file
					// whose path is now in the image list.
					mPhotoFile = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The path stays null if file creation or writing threw.
		return path;

	}

	/**
	 * 删除图片提示对话框
	 * 
	 * @param index
	 */
	private void showDeleteNoticeDialog(final int index) {
		// Asks for confirmation, then applies the same id bookkeeping and removal as deleteImage
		// for the given index.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getString(R.string.deleteImg_prompt));
		builder.setPositiveButton(getString(R.string.yes),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						/**
						 * 再次判断是否当前网络图片地址不为空，如果不为空（非本地图片按钮），添加进mDeteleImgId
						 */
						List<HashMap<String, String>> imgUrls = mDrivingAuthInfo.getImageUrls();
						HashMap<String, String> hashMap = imgUrls.get(index);
						if(hashMap != null){
							String imgId = hashMap.get("ImgId");
							if(imgId != null && !imgId.equals(ADD_IMG_ID)){
								// Ids accumulate comma-separated, so removing "a" then "b" gives
								// "a,b".
								if (mDeteleImgId == null) {
									mDeteleImgId = imgId;
								} else {
									mDeteleImgId = mDeteleImgId + "," + imgId;
								}
							}
						}
						imgUrls.remove(index);
						initGridView();
					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	// ---------------Http----------------------Http----------------------Http-----------//

	/**
	 * 行驶证认证
	 */
	public void addDrivingAuthHttpRequest(List<HashMap<String, String>> filePathList, String upfile, String drivingLicenseNo, String validity) {
		// Silently returns unless there is at least one file, an upload list, a licence number and
		// a validity.
		if ((filePathList == null) || (filePathList.size() == 0) || Util.isEmpty(upfile) || Util.isEmpty(drivingLicenseNo) || Util.isEmpty(validity)) {
			return;
		}
		
		String api = "/user/certlicense";
		log("drivingAuthHttpRequest : api = " + api + ", upfile = uploadedfile" + ", license = " + drivingLicenseNo + ", expire = " + validity);
	
		// Any earlier submit is stopped and replaced, so only the latest submission reports back
		// under the shared tag.
		if (mDrivingAuthRequest != null) {
			mDrivingAuthRequest.stopRequest();
			mDrivingAuthRequest = null;
		}
		// The files go with upfile, license and expire fields as a multipart upload.
		mDrivingAuthRequest = new HttpRequest(mContext, api, filePathList, new BasicNameValuePair("upfile", upfile), new BasicNameValuePair("license", drivingLicenseNo), new BasicNameValuePair("expire", validity));
		mDrivingAuthRequest.setRequestTag(HTTP_REQUEST_TAG_DRIVING_AUTH);
		mDrivingAuthRequest.setHttpRequestListeners(mHttpRequestListeners);
		mDrivingAuthRequest.sendUploadMultiFileRequest();
	}
	
	/**
	 * 行驶证修改
	 */
	public void modifyDrivingAuthHttpRequest(List<HashMap<String, String>> filePathList, String upfile, String deleteImgId, String drivingLicenseNo, String validity, String drivingAuthRecordId) {
		// Only the record id, licence and validity are required; upfile and delimgs may be null
		// when nothing was added or removed.
		if (Util.isEmpty(drivingAuthRecordId) || Util.isEmpty(drivingLicenseNo) || Util.isEmpty(validity)) {
			return;
		}
		
		String api = "/user/upcertlicense";
		log("drivingAuthHttpRequest : api = " + api + ", upfile = uploadedfile" + ", license = " + drivingLicenseNo + ", expire = " + validity + ", certid = " + drivingAuthRecordId);
	
		if (mDrivingAuthRequest != null) {
			mDrivingAuthRequest.stopRequest();
			mDrivingAuthRequest = null;
		}
		mDrivingAuthRequest = new HttpRequest(mContext, api, filePathList, new BasicNameValuePair("upfile", upfile), new BasicNameValuePair("license", drivingLicenseNo), new BasicNameValuePair("expire", validity), new BasicNameValuePair("certid", drivingAuthRecordId), new BasicNameValuePair("delimgs", deleteImgId));
		mDrivingAuthRequest.setRequestTag(HTTP_REQUEST_TAG_DRIVING_AUTH);
		mDrivingAuthRequest.setHttpRequestListeners(mHttpRequestListeners);
		mDrivingAuthRequest.sendUploadMultiFileRequest();
	}	
	
	/**
	 * 获得行驶证信息
	 */
	private void getDrivingAuthInfoHttpRequest(String dentityAuthRecordId) {
		if (Util.isEmpty(dentityAuthRecordId)) {
			return;
		}
		
		String api = "/user/certinfo";
		log("getDrivingAuthInfoHttpRequest : api = " + api + ", certid = " + dentityAuthRecordId + "type = 2");
		
		if (mGetDrivingAuthInfoHttpRequest != null) {
			mGetDrivingAuthInfoHttpRequest.stopRequest();
			mGetDrivingAuthInfoHttpRequest = null;
		}
		// The fetch always sends type "2" alongside the record id.
		mGetDrivingAuthInfoHttpRequest = new HttpRequest(mContext, api, new BasicNameValuePair("certid", dentityAuthRecordId), new BasicNameValuePair("type", "2"));
		mGetDrivingAuthInfoHttpRequest.setRequestTag(HTTP_REQUEST_TAG_GET_DRIVING_AUTH_INFO);
		mGetDrivingAuthInfoHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		mGetDrivingAuthInfoHttpRequest.sendRequest();
	}
	
	
	/**
	 * 获得行驶证信息的响应的json解析函数
	 * @param resultResponse json数据
	 */
	private void jsonParseGetDrivingAuthInfo(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			
			// checkServerResponse decides whether the envelope is usable and takes the failure
			// text; the parse stops when it returns false.
			if (!checkServerResponse(resultResponseJSONObject, getString(R.string.getDataFail), true)) {
				return ;
			}
			// "data" is read as a string and parsed again, and that object holds "result" plus a
			// nested "data" object.
			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
			JSONObject dataJSONObject = new JSONObject(data);
			
			String result = Util.getStringFromJSONObject(dataJSONObject, "result");
			// Only result "101" loads the record; the parsed object replaces mDrivingAuthInfo
			// before setContent binds the grid to its list.
			if (result.equals("101")) {
				JSONObject drivingData = dataJSONObject.getJSONObject("data");
				mDrivingAuthInfo = DrivingAuthInfo.jsonOrderInfo(drivingData);
				setContent(mDrivingAuthInfo);
			} else { // 获得行驶证信息失败
				showToast(getString(R.string.getDataFail));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.getDataFail));
		}
	}
	
	/**
	 * 行驶证认证、修改的响应的json解析函数
	 * @param resultResponse json数据
	 */
	private void jsonDrivingAuth(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			
			if (!checkServerResponse(resultResponseJSONObject, mContext.getString(R.string.upload_fail_prompt), true)) {
				return ;
			}
			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
			JSONObject dataJSONObject = new JSONObject(data);
			
			String result = Util.getStringFromJSONObject(dataJSONObject, "result");
			// On "101", a first submission switches to edit mode, saves cert_id and
			// DrivingAuthStatus 2 in the USERINFO preferences, returns RESULT_OK and closes. An
			// edit closes without setting a result.
			if (result.equals("101")) {
				showToast(getString(R.string.upload_success_prompt));

				if (!isEditRecord) { // 认证的情况
					isEditRecord = true;

					JSONObject certJsonObject = dataJSONObject
							.getJSONObject("data");
				
					mDrivingAuthRecordId = Util.getStringFromJSONObject(
							certJsonObject, "cert_id");
					
					CommonSharedPreferences.setPreferenceInt(mContext,
							"USERINFO", "DrivingAuthStatus", 2);
					CommonSharedPreferences.setPreferenceString(mContext,
							"USERINFO", "DrivingAuthRecordId",
							mDrivingAuthRecordId);

					Intent resultIntent = new Intent();
					setResult(RESULT_OK, resultIntent);

					finish();

				} else { 
					// 修改的情况
					finish();
				}
			} else if (result.equals("119")) {
				// Results "119" and "142" only show a toast, leaving the form open for correction.
				showToast(getString(R.string.expire_format_prompt));
			} else if (result.equals("142")) {
				showToast(getString(R.string.drivingNumber_format_prompt));
			} else if (result.equals("147")) {
				// Result "147" stores the returned cert_id and DrivingAuthStatus 2, returns
				// RESULT_OK and closes, whichever mode was active.
				showToast(getString(R.string.auth_add_prompt));
				JSONObject certJsonObject = dataJSONObject
						.getJSONObject("data");
				mDrivingAuthRecordId = Util.getStringFromJSONObject(
						certJsonObject, "cert_id");
				CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO",
						"DrivingAuthStatus", 2);
				CommonSharedPreferences.setPreferenceString(mContext,
						"USERINFO", "DrivingAuthRecordId",
						mDrivingAuthRecordId);
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);

				finish();
			} else if (result.equals("182")) {
				// Result "182" sets DrivingAuthStatus to 1 without storing a record id, then
				// returns RESULT_OK.
				showToast(getString(R.string.auth_pass_prompt));
				CommonSharedPreferences.setPreferenceInt(mContext, "USERINFO",
						"DrivingAuthStatus", 1);
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {
				// Any other result code counts as an upload failure.
				showToast(getString(R.string.upload_fail_prompt));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.upload_fail_prompt));
		}
	}

	
	/**
	 * 从GridView中删除图片
	 * 
	 * @param index
	 */
	private void deleteImage(int index) {
		log("deleteImage : index = " + index);
		List<HashMap<String, String>> imgUrls = mDrivingAuthInfo.getImageUrls();
		// Rejects indices outside the list, including the -1 default from onActivityResult.
		if(index < 0 || index >= imgUrls.size()){
			return;
		}
		HashMap<String, String> hashMap = imgUrls.get(index);
		if(hashMap != null){
			String imgId = hashMap.get("ImgId");
			// Server images add their id to mDeteleImgId so the modify request removes them
			// remotely; local ones are just dropped from the list.
			if(imgId != null && !imgId.equals(ADD_IMG_ID)){
				if (mDeteleImgId == null) {
					mDeteleImgId = imgId;
				} else {
					mDeteleImgId = mDeteleImgId + "," + imgId;
				}
			}
		}
		// Removal shifts later entries down, and initGridView then recomputes the columns and
		// width.
		imgUrls.remove(index);
		initGridView();
	}
	
	
	/**
	 * 显示当前日期时间
	 */
	private void setDateTime(String validity) {
		String[] sArray;
		if(!Util.isEmpty(validity)) {
			// The string is split on hyphens. A non-numeric part throws NumberFormatException, and
			// fewer than three parts throws ArrayIndexOutOfBoundsException.
			sArray=validity.split("-");
			 // 获得年月日
			mYear = Integer.valueOf(sArray[0]);
			// A one-based month from the string becomes zero-based, so "07" is stored as 6.
			mMonth = Integer.valueOf(sArray[1]) - 1;
			mDay = Integer.valueOf(sArray[2]);
		} else {
			// 获取当前年月日
	        final Calendar c = Calendar.getInstance();
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);
		}
		updateDateDisplay();
	}
	
	private void updateDateDisplay() {
		// Month and day are zero-padded to two digits: mMonth 0 shows "01", and day 5 shows "05".
		mYearTv.setText(mYear + "");
		mMonthTv.setText((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1) + "");
		mDayTv.setText(mDay < 10 ? ("0" + mDay) : (mDay) + "");
	}
}
