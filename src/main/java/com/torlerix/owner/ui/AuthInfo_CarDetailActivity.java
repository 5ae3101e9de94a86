/*
 * Shows one car's verification record and lets the user edit it, add or remove up to three photos,
 * or delete the car. initData reads the CarInfo and its list position from the Intent, and
 * initView fills the form and the photo grid from them. Photos come from the camera, the gallery
 * or a crop screen and are added to the car's own image list with a placeholder id; deleted server
 * images are collected into a comma list. Saving and deleting go through request objects bound to
 * the HTTP service. Their responses arrive in onReceiveHttpRequestResponse, which on success
 * returns the edited or deleted car to the caller through setResult and then finishes.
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
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.CarInfoImgGridViewAdapter;
import com.torlerix.owner.api.DeleteAuthInfoCarHttpRequest;
import com.torlerix.owner.api.ModifyAuthInfoCarHttpRequest;
import com.torlerix.owner.entity.CarInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequest.HttpRequestListeners;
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
 * 车辆认证-车辆详情
 */
public class AuthInfo_CarDetailActivity extends BaseActivity {

	/**
	 * These two tags are compared only inside mHttpRequestListeners; responses from the request
	 * service are matched on other tag strings in onReceiveHttpRequestResponse.
	 */
	private final static String HTTP_REQUEST_TAG_UPDATE_CAR = "UpdateCar";
	private final static String HTTP_REQUEST_TAG_DETELE_CAR = "DeleteCar";
	/**
	 * Placeholder id stored as "ImgId" for images picked on this screen; onSaveBtn uploads only
	 * entries carrying it, and deleteImage never adds it to the delete list.
	 */
	private final static String ADD_IMG_ID				= "addImg";
	
	/**
	 * Request codes passed to UIHelper when starting the camera, gallery, crop or image viewer,
	 * and dispatched again in onActivityResult.
	 */
	private final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private final static int PHOTO_REQUEST_CUT = 3;// 裁切结果
	private final static int PHOTO_REQUEST_DELETE_IMG = 4;// 删除图片
	
	/**
	 * Dialog id for showDialog/onCreateDialog; it only needs to be unique among this activity's
	 * managed dialogs.
	 */
	private final static int DATE_DIALOG_ID = 1;
	
	/**
	 * Created on first use in upDateCarHttpRequest/deleteCarHttpRequest and then reused; its
	 * getTime() is compared with each response's time so that only the matching response is
	 * handled.
	 */
	private ModifyAuthInfoCarHttpRequest				mModifyAuthInfoCarHttpRequest		= null;// 修改车辆认证HTTP请求
	private DeleteAuthInfoCarHttpRequest			mDeleteAuthInfoCarHttpRequest	= null;// 删除车辆认证HTTP请求
	
	/**
	 * Car being edited; its image list is changed in place by add and delete actions, and the same
	 * list backs the grid adapter.
	 */
	private CarInfo 											mCarInfo = null;
	/**
	 * Position of this car in the caller's list, read from the Intent and sent back unchanged so
	 * the caller can update or remove that entry.
	 */
	private int mCarIndex = 0;
	
	/**
	 * Validity date as "yyyy-MM-dd", built from the three date text views in onSaveBtn and written
	 * into mCarInfo only after a successful update.
	 */
	private String mValidity = null;
	
	private ImageView 							mAddImgIv = null;
	private Button 												mDeleteBtn = null;
	private EditText 											mNameEt = null;
	private EditText 											mNumberEt = null;
	private EditText 											mDrivingNoEt = null;
	private LinearLayout 									mValidityLl = null;
	private Spinner 											mColorSpinner = null;
	
	private TextView 											mYearTv = null;
	private TextView 											mMonthTv = null;
	private TextView 											mDayTv = null;
	
	private GridView mCarListGv = null;
	private CarInfoImgGridViewAdapter				mCarInfoImgGridViewAdapter = null;

	/**
	 * Date picker state; mMonth is zero-based like Calendar.MONTH, while mYear and mDay are the
	 * plain values.
	 */
	private int mYear				= 0;
	private int mMonth			= 0;
	private int mDay					= 0;
	
	/**
	 * Stopped and cleared in onDestroy if set.
	 */
	private HttpRequest mUpdateCarRequest					= null;// 修改认证JSON
	private HttpRequest mDeleteCarRequest						= null;// 删除认证JSON
	
	private CustomDialog 				mSelectImgWayDialog					= null;
	
	/**
	 * Target file for the camera or the cropped bitmap; createFile deletes whatever file it held
	 * before making a new one.
	 */
	private File mPhotoFile = null;// 上传图片文件
	
	/**
	 * Comma-joined ids of server images removed in this session, e.g. removing ids "7" then "9"
	 * gives "7,9"; null means none were removed.
	 */
	private String mDeteleImgId = null;
	/**
	 * Values that passed validation, kept until the server answers so jsonUpdateCar can copy them
	 * into mCarInfo only on success.
	 */
	private String mName = null;
	private String mNumber = null;
	private String mColor = null;
	private String mDrivingNo = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);					
		// Must be set before super's setup uses it, so the HTTP request service is bound for this
		// screen.
		setIsBindHttpRequestService(true);					// 使用HTTP请求服务
		setHasTop(true); 									// 拥有公用的顶部				
		setContentView(R.layout.auth_info_car_detail);
	
		// Without a valid CarInfo the activity closes at once, and initView is skipped because it
		// reads mCarInfo.
		if(!initData()){		
			finish();
		}else{
			initView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//停止HTTP请求
		if(mUpdateCarRequest != null){
			mUpdateCarRequest.stopRequest();
			mUpdateCarRequest = null;
		}
		if(mDeleteCarRequest != null){
			mDeleteCarRequest.stopRequest();
			mDeleteCarRequest = null;
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id){
			case DATE_DIALOG_ID:
				// The picker opens at the current mYear/mMonth/mDay, which setDateTime set from
				// the car's validity or from today.
				dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
				break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored altogether, and super.onActivityResult is only
		// called for RESULT_OK.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case PHOTO_REQUEST_TAKEPHOTO :
					// The camera was told to write into mPhotoFile, so its path is the source
					// image; saveCureImg returns the path to store, and an empty path counts as
					// failure.
					if(mPhotoFile != null){
						String tmpImgPath = mPhotoFile.getAbsolutePath();
						String imgPath = BitmapUtil.saveCureImg(tmpImgPath);
						
						if (!Util.isEmpty(imgPath)) {
							if(mCarInfo.getImageUrls() == null){
								mCarInfo.setImageUrls(new ArrayList<HashMap<String, String>>());
							}
							HashMap<String, String> hashMap = new HashMap<String, String>();
							// Marks the entry as a new local image, so onSaveBtn uploads it and
							// ImgUrl holds a file path, not a server URL.
							hashMap.put("ImgId", ADD_IMG_ID);
							hashMap.put("ImgUrl", imgPath);
							mCarInfo.getImageUrls().add(hashMap);
							initGridView();	
						}else {
							showToast(mContext.getString(R.string.getImg_fail_prompt));
						}
					}else{
						showToast("图片获得失败！");
					}

					// Builds a fresh chooser dialog and closes it straight away, so
					// mSelectImgWayDialog is left as a new, dismissed instance.
					createSelectedImgWayDialog();
					mSelectImgWayDialog.dismiss();
					break;
				case PHOTO_REQUEST_GALLERY :
					if(data != null){
						Uri photoUri = data.getData();
						// The gallery returns a content Uri, which is turned into a file path
						// before the same save-and-add steps as the camera case.
						String tmpImgPath = BitmapUtil.getPathFromUri(photoUri,this);
						String imgPath = BitmapUtil.saveCureImg(tmpImgPath);
						
						if (!Util.isEmpty(imgPath)) {
							if(mCarInfo.getImageUrls() == null){
								mCarInfo.setImageUrls(new ArrayList<HashMap<String, String>>());
							}
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("ImgId", ADD_IMG_ID);
							hashMap.put("ImgUrl", imgPath);
							mCarInfo.getImageUrls().add(hashMap);
							initGridView();	
						}else {
							showToast(mContext.getString(R.string.getImg_fail_prompt));
						}
					}
					
					createSelectedImgWayDialog();
					mSelectImgWayDialog.dismiss();
					break;
				case PHOTO_REQUEST_CUT :
					if(data != null){
						// The cropped bitmap comes back in the result extras; getCutPic saves it
						// to a file and adds it to the list.
						getCutPic(data);
					}

					createSelectedImgWayDialog();
					mSelectImgWayDialog.dismiss();
					break;
				case PHOTO_REQUEST_DELETE_IMG:
					if(data != null){
						// The image viewer returns the index of the image to drop; the default -1
						// is rejected by the bounds check in deleteImage.
						int index = data.getIntExtra("AdditionInt", -1);
						deleteImage(index);
					}
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Returns false when the Intent has no extras, no CarInfo or a CarInfo with an empty car id;
	 * the caller then finishes.
	 */
	private boolean initData() {
		boolean result = false;
		
		Bundle bundle = getIntent().getExtras();
		if(bundle == null){
			return result;
		}
		
		mCarInfo = bundle.getParcelable("CarInfo");
		if(mCarInfo == null || Util.isEmpty(mCarInfo.getCarId())){
			return result;
		}
		
		// Defaults to 0 when the caller sent no "CarIndex".
		mCarIndex = bundle.getInt("CarIndex");
		
		result = true;
		
		// Starts every session with no pending image deletions.
		mDeteleImgId = null;
		
		return result;
	}
	
	private void initView() {
		mAddImgIv = (ImageView)findViewById(R.id.iv_authInfoCarDetail_addImg);
		mAddImgIv.setOnClickListener(mViewOnClickListener);
		
		mDeleteBtn = (Button)findViewById(R.id.btn_authInfoCarDetail_delete);
		mDeleteBtn.setOnClickListener(mViewOnClickListener);
		
		mNameEt = (EditText)findViewById(R.id.et_authInfoCarDetail_name);
		// Fields are pre-filled from the car so an unchanged form saves the existing values.
		mNameEt.setText(mCarInfo.getName());
		mNumberEt = (EditText)findViewById(R.id.et_authInfoCarDetail_number);
		mNumberEt.setText(mCarInfo.getNumber());
		mDrivingNoEt = (EditText)findViewById(R.id.et_authInfoCarDetail_drivingNo);
		mDrivingNoEt.setText(mCarInfo.getDrivingNo());
		
		mValidityLl = (LinearLayout)findViewById(R.id.ll_authInfoCarDetail_validity);
		mValidityLl.setOnClickListener(mViewOnClickListener);
		
		mColorSpinner = (Spinner)findViewById(R.id.spinner_authInfoCarDetail_color);
		
		// The order of these adds sets the positions 0 to 9 that initColorSpinnerSelect uses, so
		// both must be changed together.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.default_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(getString(R.string.color_black));
		adapter.add(getString(R.string.color_white));
		adapter.add(getString(R.string.color_gray));
		adapter.add(getString(R.string.color_yellow));
		adapter.add(getString(R.string.color_red));
		adapter.add(getString(R.string.color_pink));
		adapter.add(getString(R.string.color_blue));
		adapter.add(getString(R.string.color_gree));
		adapter.add(getString(R.string.color_golden));
		adapter.add(getString(R.string.color_silvery));
		
		mColorSpinner.setAdapter(adapter);
		mColorSpinner.setPrompt(getString(R.string.selectColor));
		initColorSpinnerSelect();
		
		mYearTv = (TextView)findViewById(R.id.tv_authInfoCarDetail_year);
		mMonthTv = (TextView)findViewById(R.id.tv_authInfoCarDetail_month);
		mDayTv = (TextView)findViewById(R.id.tv_authInfoCarDetail_day);

		// Fills mYear/mMonth/mDay and the three date text views from the stored validity string.
		setDateTime(mCarInfo.getDrivingValidity());
		
		mCarListGv = (GridView)findViewById(R.id.gv_authInfoCarDetail_carList);
		// The adapter gets the car's own image list, so adding to or removing from mCarInfo's list
		// only needs notifyDataSetChanged in initGridView.
		mCarInfoImgGridViewAdapter = new CarInfoImgGridViewAdapter(mContext,mCarInfo.getImageUrls());
		mCarListGv.setAdapter(mCarInfoImgGridViewAdapter);
		mCarListGv.setOnItemClickListener(mGridViewOnItemClickListener);
		initGridView();
	
		setTitleBar(getString(R.string.carDetail), mOperationListener);
		setTitleBarRightBtnHide(false, getString(R.string.save));
		
	}
	
	/**
	 * Maps the car's stored color text back to the spinner position matching the adapter order in
	 * initView.
	 */
	private void initColorSpinnerSelect() {
		if(mColorSpinner == null || mCarInfo == null){
			return;
		}
		
        if(getString(R.string.color_white).equals(mCarInfo.getColor())){
        	mColorSpinner.setSelection(1);
        }else if(getString(R.string.color_gray).equals(mCarInfo.getColor())){
        	mColorSpinner.setSelection(2);
        }else if(getString(R.string.color_yellow).equals(mCarInfo.getColor())){
        	mColorSpinner.setSelection(3);
        }else if(getString(R.string.color_red).equals(mCarInfo.getColor())){
        	mColorSpinner.setSelection(4);
        }else if(getString(R.string.color_pink).equals(mCarInfo.getColor())){
        	mColorSpinner.setSelection(5);
        }else if(getString(R.string.color_blue).equals(mCarInfo.getColor())){
        	mColorSpinner.setSelection(6);
        }else if(getString(R.string.color_gree).equals(mCarInfo.getColor())){
        	mColorSpinner.setSelection(7);
        }else if(getString(R.string.color_golden).equals(mCarInfo.getColor())){
        	mColorSpinner.setSelection(8);
        }else if(getString(R.string.color_silvery).equals(mCarInfo.getColor())){
        	mColorSpinner.setSelection(9);
        }else{
        	// Black and any unknown or null color both select position 0.
        	mColorSpinner.setSelection(0);
        }
	}
	
	/**
	 * Re-lays the photo grid as one row sized to the number of images and shows or hides the add
	 * button; it is called after every change to the image list.
	 */
	private void initGridView() {
		
		// With no images the grid is hidden, and mAddImgIv keeps its earlier visibility.
		if(mCarInfo.getImageUrls().size() == 0){
			mCarListGv.setVisibility(View.GONE);
		}else{
			int itemWidth = BitmapUtil.getAddImgGridViewItemWidth(mContext);
			int itemSpacing = BitmapUtil.getAddImgGridViewItemSpacing(mContext);
			int itemTotal = mCarInfo.getImageUrls().size();
			
			// Width gives every item its width plus one spacing, plus half a spacing; e.g. 3
			// items, width 100, spacing 10 gives 3*110+5 = 335.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemTotal * (itemWidth + itemSpacing) + itemSpacing / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			mCarListGv.setLayoutParams(params);
			mCarListGv.setColumnWidth(itemWidth);
			mCarListGv.setHorizontalSpacing(itemSpacing);
			mCarListGv.setStretchMode(GridView.NO_STRETCH);
			// One column per image keeps all images in a single horizontal row.
			mCarListGv.setNumColumns(itemTotal);
			mCarListGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			mCarInfoImgGridViewAdapter.notifyDataSetChanged();
			mCarListGv.setVisibility(View.VISIBLE);
			
			// Three images is the limit, matching the check in the add-image click handler.
			if(mCarInfo.getImageUrls().size() < 3){
				mAddImgIv.setVisibility(View.VISIBLE);
			}else{
				mAddImgIv.setVisibility(View.GONE);
			}
		}

	}
	
	
	/**
	 * Validates the form in order (name, plate, color, driving number, images), stops at the first
	 * failure with a toast, then builds the upload list and sends the edit request.
	 */
	private void onSaveBtn() {
		String name = mNameEt.getText().toString();
		if(Util.isEmpty(name)){
			showToast(getString(R.string.carName_null_prompt));
			return;
		}
		// The plate is trimmed before its length is checked, while the name is only tested for
		// emptiness and sent as typed.
		String number = mNumberEt.getText().toString().trim();
		if(Util.isEmpty(number)){
			showToast(getString(R.string.carNumber_null_prompt));
			return;
		}
		// The plate must be exactly 7 characters after trimming; any other length is rejected
		// here.
		if(number.length() != 7){
			showToast(getString(R.string.carNumber_format_prompt));
			return;
		}
		
		String color = mColorSpinner.getSelectedItem().toString();
		if(Util.isEmpty(color)){
			showToast(getString(R.string.carColor_null_prompt));
			return;
		}
		
		String drivingNo = mDrivingNoEt.getText().toString().trim();
		// The driving number may be empty; a non-empty one must pass FormatCheck.isNumber with 4.
		if(!Util.isEmpty(drivingNo) && !FormatCheck.isNumber(drivingNo, 4)){
			showToast(getString(R.string.carDrivingNo_fail_prompt));
			return;
		}
		
		// At least one image, old or new, must remain before saving.
		List<HashMap<String, String>> imageUrls = mCarInfo.getImageUrls();
		if(imageUrls == null || imageUrls.size() == 0){
			showToast(getString(R.string.carImg_null_prompt));
			return;
		}
		
		mName = name;
		mNumber = number;
		mColor = color;
		mDrivingNo = drivingNo;
		
		List<HashMap<String, String>> filePathList = new ArrayList<HashMap<String, String>>();
		String upfile = null;
		// Only new local images are uploaded; e.g. list [server image, new, new] gives form names
		// uploadedfile1 and uploadedfile2 and upfile "uploadedfile1,uploadedfile2".
		for(int i=0;i<imageUrls.size();i++){
			HashMap<String, String> imgUrlHashMap = imageUrls.get(i);
			String imgId = imgUrlHashMap.get("ImgId");
			if(imgId.equals(ADD_IMG_ID)){
				String filePath = imgUrlHashMap.get("ImgUrl");
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("FilePath", filePath);
				// The suffix is the list index, so form names can skip numbers when server images
				// come first.
				hashMap.put("FormName", "uploadedfile" + i);
				filePathList.add(hashMap);
				
				if(upfile == null){
					upfile = "uploadedfile" + i;
				}else{
					upfile += ",uploadedfile" + i;
				}
			}
		}
		
		// Built from the displayed text, so month and day carry the zero padding from
		// updateDateDisplay.
		mValidity = mYearTv.getText().toString() + "-" + mMonthTv.getText().toString() + "-" + mDayTv.getText().toString();
		
		upDateCarHttpRequest(mName, 
				 filePathList, 
				 upfile, 
				 mCarInfo.getCarId(), 
				 mDeteleImgId, 
				 mNumber, 
				 mColor, 
				 mDrivingNo, 	 
				 mValidity,
				 mCarInfo.getCertId()); // 修改车辆认证

	}
	
	/**
	 * Sends the edit request only when name, car id, plate, color and expiry are all non-empty,
	 * and otherwise returns without a message. The request object is created on first use once the
	 * HTTP service is available, and the progress dialog is shown only if sending was accepted.
	 */
	public void upDateCarHttpRequest(String name, List<HashMap<String, String>> filePathList, String upfile, String carid, String deleteImgId,
			String carno, String color, String license, String expire, String certid) {
		if(Util.isEmpty(name) || Util.isEmpty(carid) || Util.isEmpty(carno) || Util.isEmpty(color) || Util.isEmpty(expire))
		{
			return;
		}
		
		String api = "/car/edit";
		log("deleteCarHttpRequest : api = " + api + ", upfile = " + upfile + ", name = " + name + ", carid = " + carid + ", delimgs = " + deleteImgId + ", filePathList.size = " + filePathList.size());
		if(mModifyAuthInfoCarHttpRequest == null){
			HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
			if (httpRequestServiceOperate != null) {
				// If the service is not bound yet, the object stays null and the failure toast
				// below is shown; a later save tries again.
				mModifyAuthInfoCarHttpRequest = new ModifyAuthInfoCarHttpRequest(mContext,getHttpRequestServiceOperate());
			}
		}
		
		if(mModifyAuthInfoCarHttpRequest == null){
			showToast("修改车辆认证失败");
		}else {
			if (mModifyAuthInfoCarHttpRequest.sendHttpRequest(api, filePathList, upfile, name, carid, deleteImgId, carno, color, license, expire, certid)) {
				showProgressDialog();
			}else {
				showToast("修改车辆认证失败");
			}
		}
	}

	@Override
	protected void onReceiveHttpRequestResponse(String httpTag, long time, String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult, extendParam);
		
		// A response is handled only when both its tag and its time match the current request
		// object, so answers to other requests are ignored.
		if("ModifyAuthInfoCar".equals(httpTag) && mModifyAuthInfoCarHttpRequest != null && time == mModifyAuthInfoCarHttpRequest.getTime()){
			closeProgressDialog();
			
			// This sentinel string stands for a connection failure rather than a JSON body.
			if("HttpRequestConnectError".equals(responseResult)){
				showToast(getString(R.string.serverConnectError));
			}else{
				jsonUpdateCar(responseResult);
			}
		}
		// 删除车辆
		if("DeleteAuthInfoCar".equals(httpTag) && mDeleteAuthInfoCarHttpRequest != null && time == mDeleteAuthInfoCarHttpRequest.getTime()){
			closeProgressDialog();

			if("HttpRequestConnectError".equals(responseResult)){
				showToast(getString(R.string.serverConnectError));
			}else{
				jsonDeleteCar(responseResult);
			}
		}
	}
	

	/**
	 * Parses the edit response: checkServerResponse gates the body, then the "result" field inside
	 * "data" picks the outcome. A JSONException shows the failure toast.
	 */
	private void jsonUpdateCar(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject, mContext.getString(R.string.operateFail), true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");			
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");
				// On "101" the staged form values are copied into mCarInfo; the images were
				// already changed in place. The car goes back to the caller as an "editCar"
				// change.
				if(result.equals("101")){		
					showToast(getString(R.string.operateSuccess));
					
					mCarInfo.setName(mName);
					mCarInfo.setDrivingNo(mDrivingNo);
					mCarInfo.setColor(mColor);
					mCarInfo.setDrivingValidity(mValidity);			
					mCarInfo.setNumber(mNumber);
					
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("CarChangeType", "editCar");// 编辑车辆
					bundle.putInt("CarIndex", mCarIndex);
					bundle.putParcelable("CarInfo", mCarInfo);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					finish();		
				}else if (result.equals("175")) {
					showToast(getString(R.string.carNumber_format_prompt));
				}else if (result.equals("182")) {//JSON有返回车辆信息
					showToast(getString(R.string.carAuth_passModify_prompt));		
					
					JSONObject carObj = Util.getJSONObjectFromJSONObject(dataJSONObject,"car");
					CarInfo carInfo = CarInfo.jsonCarInfo(carObj);
					// On "182" the car returned by the server replaces the local one when its id
					// matches; otherwise the local state is set to "2". Either way the car is
					// returned and the screen closes.
					if(carInfo != null && mCarInfo.getCarId().equals(carInfo.getCarId())){
						mCarInfo.setCarInfo(carInfo);
					}else{
						mCarInfo.setState("2");
					}
					
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("CarChangeType", "editCar");// 编辑车辆
					bundle.putInt("CarIndex", mCarIndex);
					bundle.putParcelable("CarInfo", mCarInfo);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					finish();
				}else {
					// Any other result code is shown as a plain failure.
					showToast(getString(R.string.operateFail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.operateFail));
		}		
	}
	
	/**
	 * Builds and shows a new image-source dialog on each call; each button dismisses it before
	 * acting, and the camera and album buttons first check for external storage.
	 */
	private void createSelectedImgWayDialog() {
		mSelectImgWayDialog = new CustomDialog(this, R.layout.dialog_selected_img_way,R.style.CustomDialogTheme);
		mSelectImgWayDialog.setCanceledOnTouchOutside(true);
		mSelectImgWayDialog.setCancelable(true);
		mSelectImgWayDialog.show();

		Button albumBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_fromAlbum);
		albumBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectImgWayDialog.dismiss();

				if (Util.isSDcardExist()) {
					UIHelper.getImgFromAlbum(AuthInfo_CarDetailActivity.this, PHOTO_REQUEST_GALLERY);
				} else {
					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
				}
			}
		});

		Button photographBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_photograph);
		photographBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectImgWayDialog.dismiss();

				if (Util.isSDcardExist()) {
					// A fresh target file is made before every capture, so the camera never writes
					// over an image already in the list.
					createFile();
					if (mPhotoFile != null) {
						UIHelper.photograph(AuthInfo_CarDetailActivity.this, mPhotoFile, PHOTO_REQUEST_TAKEPHOTO);
					} else {
						showToast(getString(R.string.unablePhotoGraph));
					}
				} else {
					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
				}
			}
		});

		Button cancelBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectImgWayDialog.dismiss();
			}
		});
	}

	/**
	 * Starts a 150x150 crop of the given image; its result comes back under PHOTO_REQUEST_CUT.
	 */
	private void cutPhoto(Uri uri) {
		if (!Util.isSDcardExist()) {
			showToast(getString(R.string.modifyHeadImg_noScard_prompt));
			return;
		}
		if (uri == null) {
			showToast(getString(R.string.cutImg_Fail_prompt));
			return;
		}

		UIHelper.cropImage(this, uri, 150, 150, PHOTO_REQUEST_CUT);
	}

	/**
	 * Reads the cropped bitmap from the "data" extra, saves it as a file and adds it as a new
	 * image entry; missing extras or a null bitmap only show the crop-failure toast.
	 */
	private void getCutPic(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				showToast(getString(R.string.cutImg_Fail_prompt));
				return;
			}
			
			String imgePath = saveCropBitmapToSDcard(photo);
			if(mCarInfo.getImageUrls() == null){
				mCarInfo.setImageUrls(new ArrayList<HashMap<String, String>>());
			}
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("ImgId", ADD_IMG_ID);
			hashMap.put("ImgUrl", imgePath);
			mCarInfo.getImageUrls().add(hashMap);
			initGridView();	
		} else {
			showToast(getString(R.string.cutImg_Fail_prompt));
			return;
		}
	}

	/**
	 * Deletes the previous temp file, then, if external storage exists, sets mPhotoFile to a new
	 * file in a tmp folder there; without storage mPhotoFile stays null.
	 */
	private void createFile() {
		if (mPhotoFile != null && mPhotoFile.exists()) {
			mPhotoFile.delete();
		}
		mPhotoFile = null;

		if (Util.isSDcardExist()) {
			File dir = new File(Environment.getExternalStorageDirectory() + "/51shunfendche/tmp");
			if (!dir.exists()) {
				// Creates the folder chain on first use; the result of mkdirs is not checked.
				dir.mkdirs();
			}

			String fileName = Util.getImgFileName();
			mPhotoFile = new File(dir, fileName);
			// Removes any older file with the same generated name, so the capture or crop starts
			// from an empty file.
			if (mPhotoFile != null && mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 into a new temp file and returns its absolute path,
	 * or null if the file could not be created or opened.
	 */
	public String saveCropBitmapToSDcard(Bitmap photo) {
		String imgePath = null;
		
		createFile();
		
		if (mPhotoFile != null) {
			try {
				mPhotoFile.createNewFile();

				try {
					FileOutputStream fOut = new FileOutputStream(mPhotoFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

					fOut.flush();
					fOut.close();

					imgePath = mPhotoFile.getAbsolutePath();
					// Clearing mPhotoFile keeps the next createFile from deleting this saved
					// image, which the image list now points to.
					mPhotoFile = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return imgePath;
	}
	
	/**
	 * Asks for confirmation, then does the same bookkeeping as deleteImage: server image ids go
	 * into mDeteleImgId before the entry is removed and the grid is redrawn.
	 */
	private void showDeleteNoticeDialog(int index) {
		
		final int indexFinal = index; 

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getString(R.string.deleteImg_prompt));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				List<HashMap<String, String>> imgUrls = mCarInfo.getImageUrls();
				HashMap<String, String> hashMap = imgUrls.get(indexFinal);
				if(hashMap != null){
					String imgId = hashMap.get("ImgId");
					if(imgId !=null && !imgId.equals(ADD_IMG_ID)){
						if(mDeteleImgId == null){
							mDeteleImgId = imgId;
						}else {
							mDeteleImgId += ("," + imgId);
						}
					}
				}
				// The id is recorded before removal because the entry is no longer reachable after
				// it.
				imgUrls.remove(indexFinal);
				initGridView();
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});

		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	
	// ///////////// Listeners 定义 //////////////////////////////////////////

	/**
	 * 定义TitleBar的操作监听器
	 */
	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {
		@Override
		public void operationEvent(View view) {
			// A car whose state is "2" cannot be saved here; only a prompt is shown.
			if("2".equals(mCarInfo.getState())){
				showToast(getString(R.string.carAuth_passModify_prompt));
			}else{
				onSaveBtn();
			}
		}

		@Override
		public void backEvent() {
			finish();
		}
	};
	
	/**
	 * Routes clicks for the date row, the add-image button and the delete button.
	 */
	private OnClickListener mViewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_authInfoCarDetail_validity:
					showDialog(DATE_DIALOG_ID);
					break;
				case R.id.iv_authInfoCarDetail_addImg:
					// The same three-image limit as initGridView, checked again in case the button
					// is still visible.
					if(mCarInfo.getImageUrls().size() < 3){
						createSelectedImgWayDialog();
					}else{
						showToast(getString(R.string.carImg_more_prompt));
					}
					break;
				case R.id.btn_authInfoCarDetail_delete:
					// Deletion is likewise blocked for state "2".
					if("2".equals(mCarInfo.getState())){
						showToast(getString(R.string.carAuth_passDelete_prompt));
					}else{
						showDeleteCarDialog();
					}
					break;
			}
		}
	};
	
	/**
	 * Opens the tapped image in the viewer; the position is passed so the result handled under
	 * PHOTO_REQUEST_DELETE_IMG can name the image to remove.
	 */
	private OnItemClickListener mGridViewOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			log("GridView OnItemClickListener arg1 = " + arg1 + ", arg2 = " +arg2);
			
			List<HashMap<String, String>> imgUrls = mCarInfo.getImageUrls();
			String bitmapUrl = imgUrls.get(arg2).get("ImgUrl");
			// Entries may hold a server URL or a local path, so the URL is mapped to a local path
			// before it is shown.
			String bitmapPath = BitmapUtil.getImageLocalPathFromUrl(bitmapUrl);
			UIHelper.enterImageShowActivity(AuthInfo_CarDetailActivity.this,mContext,bitmapPath,getString(R.string.addCar),getString(R.string.delete),PHOTO_REQUEST_DELETE_IMG,arg2);
		}
	};

	
	/**
	 * Callback set for HttpRequest objects keyed by the two tags above: a progress dialog before
	 * sending, then parsing or a failure toast after it.
	 */
	private HttpRequestListeners mHttpRequestListeners = new HttpRequestListeners() {
		// 发送HTTP请求之前
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_UPDATE_CAR)) {
				showProgressDialog();
			}else if (requestTag.equals(HTTP_REQUEST_TAG_DETELE_CAR)) {
				showProgressDialog();
			}
		}

		// 收到请求响应结果
		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag,String resultResponse) {
			log("receiveResponse() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_UPDATE_CAR)) {
				closeProgressDialog();
				jsonUpdateCar(resultResponse);
			}else if (requestTag.equals(HTTP_REQUEST_TAG_DETELE_CAR)) {
				closeProgressDialog();
				jsonDeleteCar(resultResponse);
			}
		}

		// 请求出错
		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_UPDATE_CAR)) {
				closeProgressDialog();
				showToast(getString(R.string.operateFail));
			}else if (requestTag.equals(HTTP_REQUEST_TAG_DETELE_CAR)) {
				closeProgressDialog();
				showToast(getString(R.string.operateFail));
			}
		}
	};
	
	/**
	 * Stores the picked date (zero-based month) and refreshes the three text views; the new date
	 * is sent only when the user saves.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()  
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)  
        {
        	mYear = year;
        	mMonth = monthOfYear;
        	mDay = dayOfMonth;
        	
    	    updateDateDisplay();
        }
    };
    
    /**
     * Parses "yyyy-MM-dd" into the fields, turning the one-based month into Calendar's zero-based
     * one (e.g. "03" gives mMonth 2); an empty value falls back to today's date.
     */
    private void setDateTime(String validity) {
    	
    	if(!Util.isEmpty(validity)){
    		// 格式: yyyy-MM-dd
    		String[] sArray = validity.split("-");
    		mYear = Integer.valueOf(sArray[0]);
    		mMonth = Integer.valueOf(sArray[1])- 1;
    		mDay = Integer.valueOf(sArray[2]);
    	}else{
    		final Calendar c = Calendar.getInstance();  
	        mYear = c.get(Calendar.YEAR);  
	        mMonth = c.get(Calendar.MONTH);  
	        mDay = c.get(Calendar.DAY_OF_MONTH);
    	}

        updateDateDisplay();
        
    }
    
    /**
     * Shows the month one-based and pads month and day to two digits, e.g. mMonth 2 and mDay 5
     * show as "03" and "05".
     */
    private void updateDateDisplay()  
    {
    	mYearTv.setText(""+ mYear);
    	mMonthTv.setText(mMonth+1 < 10 ? "0"+(mMonth+1) : ""+(mMonth+1));
    	mDayTv.setText(mDay < 10 ? "0"+mDay : ""+mDay);
    	
    }
    
    /**
     * Removes the image at index after a viewer result; out-of-range indexes such as -1 are
     * ignored. Server image ids are queued in mDeteleImgId for the next save.
     */
    private void deleteImage(int index) {
		log("deleteImage : index = " + index);

		List<HashMap<String, String>> imgUrls = mCarInfo.getImageUrls();
		if(index < 0 || index >= imgUrls.size()){
			return;
		}

		HashMap<String, String> hashMap = imgUrls.get(index);
		if(hashMap != null){
			String imgId = hashMap.get("ImgId");
			if(imgId !=null && !imgId.equals(ADD_IMG_ID)){
				if(mDeteleImgId == null){
					mDeteleImgId = imgId;
				}else {
					mDeteleImgId += ("," + imgId);
				}
			}
		}
		imgUrls.remove(index);
		initGridView();
	}
    
    /**
     * Confirms before sending the delete request for the current car; "no" only closes the dialog.
     */
    private void showDeleteCarDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getString(R.string.deleteCar_prompt));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteCarHttpRequest(mCarInfo.getCarId());
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});

		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
    
    /**
     * Sends the delete request for carId, creating the request object on first use; the progress
     * dialog appears only if sending was accepted, and an empty carId returns silently.
     */
    public void deleteCarHttpRequest(String carId) {
    	if(Util.isEmpty(carId)){
    		return;
    	}
  		String api = "/car/delete";
  		log("deleteCarHttpRequest : api = " + api + ", carId = " + carId);
  		if(mDeleteAuthInfoCarHttpRequest == null){
  			HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
  			if (httpRequestServiceOperate != null) {
  				mDeleteAuthInfoCarHttpRequest = new DeleteAuthInfoCarHttpRequest(mContext,getHttpRequestServiceOperate());
  			}
  		}
  		
  		if(mDeleteAuthInfoCarHttpRequest == null){
  			showToast("删除车辆认证失败");
  		}else {
  			if (mDeleteAuthInfoCarHttpRequest.sendHttpRequest(api, carId)) {
  				showProgressDialog();
  			}else {
  				showToast("删除车辆认证失败");
  			}
  		}
  	}
    
    /**
     * Parses the delete response; on "101" it returns a "deleteCar" change with the car's index
     * and closes, and any other result or bad JSON shows the delete-failure toast.
     */
    private void jsonDeleteCar(String resultResponse) {
    	try {
    		JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
    		if (checkServerResponse(resultResponseJSONObject, mContext.getString(R.string.deleteFail), true)) {
    			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");			
    			JSONObject dataJSONObject = new JSONObject(data);
    			String result = Util.getStringFromJSONObject(dataJSONObject, "result");
    			if(result.equals("101")){		
    				showToast(getString(R.string.deleteSuccess));
    		
    				Intent resultIntent = new Intent();
    				Bundle bundle = new Bundle();
    				// No CarInfo is attached here; the caller gets only the change type and the
    				// index to remove.
    				bundle.putString("CarChangeType", "deleteCar");// 删除车辆
    				bundle.putInt("CarIndex", mCarIndex);
    				resultIntent.putExtras(bundle);
    				setResult(RESULT_OK, resultIntent);
    				finish();		    		
    			}else {
    				showToast(getString(R.string.deleteFail));
    			}
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		log(mContext.getString(R.string.serverResponseResult), e);
    		showToast(getString(R.string.deleteFail));
    	}		
    }

}
