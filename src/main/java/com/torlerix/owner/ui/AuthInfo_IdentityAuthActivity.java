/*
 * Collects an identity number, a name and one to three images, then sends them to the server as a
 * new identity record or as an edit of an existing one. onCreate reads an optional record id from
 * the launching Intent: with an id it fetches the record and fills the form through setContent,
 * and without one it starts from an empty IdentityAuthInfo. Images picked from the camera, the
 * gallery or a crop are added to the shared image list, and initGridView resizes the strip after
 * every change. Removing a server image appends its id to mDeteleImgId, which the edit request
 * sends along. Replies are matched in onReceiveHttpRequestResponse and handled by
 * jsonIdentityAuth, which writes status to shared preferences and closes the screen.
 */
package com.torlerix.owner.ui;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.CarInfoImgGridViewAdapter;
import com.torlerix.owner.api.AddAuthInfoIdentityAuthHttpRequest;
import com.torlerix.owner.api.AuthInfoIdentityAuthHttpRequest;
import com.torlerix.owner.api.ModifyAuthInfoIdentityAuthHttpRequest;
import com.torlerix.owner.entity.IdentityAuthInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.CommonSharedPreferences;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 实名认证页面 */
public class AuthInfo_IdentityAuthActivity extends BaseActivity {

	/**
	 * The title bar's right button, labelled save in initView, runs the full validate-and-submit
	 * path, and its back action only closes the screen without saving.
	 */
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

	// 请求码
	private final static int PHOTO_REQUEST_TAKEPHOTO = 1; // 拍照
	private final static int PHOTO_REQUEST_GALLERY = 2; // 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3; // 结果
	private static final int PHOTO_REQUEST_DELETE_IMG = 4; // 删除图片

	/**
	 * Marks list entries picked on this device and not yet uploaded; entries loaded from the
	 * server keep their own ImgId, which is how save and delete tell the two kinds apart.
	 */
	private static final String ADD_IMG_ID = "addImg";

	/**
	 * Non-null only in edit mode; jsonIdentityAuth fills it from the server's cert_id after a
	 * successful first submit.
	 */
	private String mIdentityAuthRecordId;// 实名认证的编号
	private IdentityAuthInfo mIdentityAuthInfo;// 实名认证信息
	private CustomDialog mSelectImgWayDialog;
	private ImageView mAddImgIv;
	private GridView mCarListGv;
	private EditText mIdentityNoEt;
	private EditText mNameEt;
	/**
	 * Comma-separated ids of server images the user removed, built by deleteImage and
	 * showDeleteNoticeDialog and sent only by the edit request; null means nothing was removed.
	 */
	private String mDeteleImgId;

	private CarInfoImgGridViewAdapter mCarInfoImgGridViewAdapter;

	/**
	 * True when a record id came in the Intent; it decides between the add and edit requests and
	 * becomes true after a successful add.
	 */
	private boolean isEditRecord;// 是否修改记录
	/**
	 * Target file for the camera; createFile replaces it, and saveCropBitmapToSDcard clears it
	 * once a crop is saved.
	 */
	private File mPhotoFile;// 用于拍照的File对象

	/**
	 * Hold the identity number and name that last passed validation in onSaveBtn.
	 */
	private String mIdentityNo;
	private String mName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsBindHttpRequestService(true);
		setHasTop(true);
		setContentView(R.layout.auth_info_identity_auth);

		// initData returns true on every path, so initView always runs here.
		if (!initData()) {

			finish();

		} else {

			initView();
		}
	}

	/**
	 * Stops the two HttpRequest fields if they were set, so no reply arrives after the screen is
	 * gone.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (mIdentityAuthRequest != null) {

			mIdentityAuthRequest.stopRequest();
			mIdentityAuthRequest = null;
		}

		if (mGetIdentityAuthInfoHttpRequest != null) {

			mGetIdentityAuthInfoHttpRequest.stopRequest();
			mGetIdentityAuthInfoHttpRequest = null;
		}
	}

	/**
	 * Results are handled only when resultCode is RESULT_OK; a cancelled camera or gallery leaves
	 * the image list unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		String imgPath;
		String tmpImgPath;

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// 相机
			case PHOTO_REQUEST_TAKEPHOTO:
				// mPhotoFile is the file createFile made before starting the camera, so the photo
				// is read back from that path.
				if (mPhotoFile != null) {

					tmpImgPath = mPhotoFile.getAbsolutePath();

					// saveCureImg turns the raw path into the path stored in the list; an empty
					// result is treated as a failed capture.
					imgPath = BitmapUtil.saveCureImg(tmpImgPath);

					if (!Util.isEmpty(imgPath)) {

						// In edit mode the list comes from the server and may be missing, so it is
						// created before the first add.
						if (mIdentityAuthInfo.getImageUrls() == null) {
							mIdentityAuthInfo
									.setImageUrls(new ArrayList<HashMap<String, String>>());
						}
						// New entries carry ADD_IMG_ID so onSaveBtn uploads them as files and
						// deleteImage does not report them to the server.
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("ImgId", ADD_IMG_ID);
						hashMap.put("ImgUrl", imgPath);

						mIdentityAuthInfo.getImageUrls().add(hashMap);
						initGridView();
					} else {

						showToast(mContext
								.getString(R.string.getImg_fail_prompt));
					}

				} else {

					showToast("图片获得失败！");
				}
				// A fresh chooser dialog is built and shown by createSelectedImgWayDialog and then
				// dismissed at once, so none stays open after the result.
				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();

				break;

			// 相册
			case PHOTO_REQUEST_GALLERY:
				if (data != null) {

					Uri photoUri = data.getData();
					// The gallery returns a content Uri, which getPathFromUri turns into a file
					// path before it goes through the same saveCureImg step as camera photos.
					tmpImgPath = BitmapUtil.getPathFromUri(photoUri, this);
					imgPath = BitmapUtil.saveCureImg(tmpImgPath);

					if (!Util.isEmpty(imgPath)) {

						if (mIdentityAuthInfo.getImageUrls() == null) {
							mIdentityAuthInfo
									.setImageUrls(new ArrayList<HashMap<String, String>>());
						}
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("ImgId", ADD_IMG_ID);
						hashMap.put("ImgUrl", imgPath);

						mIdentityAuthInfo.getImageUrls().add(hashMap);
						initGridView();
					} else {

						showToast(mContext
								.getString(R.string.getImg_fail_prompt));
					}

				}

				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();
				break;

			// 结果
			case PHOTO_REQUEST_CUT:
				// Crop results carry the bitmap itself in the extras; getCutPic saves it to a file
				// and adds it to the list.
				if (data != null) {

					getCutPic(data);
				}

				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();
				break;

			case PHOTO_REQUEST_DELETE_IMG:
				if (data != null) {

					// The viewer opened from the grid sends the position back in AdditionInt; the
					// default of -1 makes deleteImage return without changes.
					int index = data.getIntExtra("AdditionInt", -1);
					deleteImage(index);
				}
				break;
			}
			// The superclass only sees results that were RESULT_OK.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private boolean initData() {

		// Starts each visit with no pending server deletions.
		mDeteleImgId = null;
		Intent intent = getIntent();
		mIdentityAuthRecordId = intent
				.getStringExtra("IdentityAuthRecordId");

		// An empty or missing extra means a new record, and the id is stored as null so later
		// checks see one value.
		if (!Util.isEmpty(mIdentityAuthRecordId)) {

			isEditRecord = true;

		} else {

			isEditRecord = false;
			mIdentityAuthRecordId = null;
		}

		return true;
	}

	/**
	 * In edit mode the grid is not bound here, because setContent binds it after the fetched
	 * record arrives.
	 */
	private void initView() {

		mAddImgIv = (ImageView) findViewById(R.id.iv_authInfoIdentityAuth_addImg);

		mAddImgIv.setOnClickListener(mViewOnClickListener);

		mIdentityNoEt = (EditText) findViewById(R.id.et_authInfoIdentityAuth_identityNo);
		mNameEt = (EditText) findViewById(R.id.et_authInfoIdentityAuth_name);

		setTitleBar(getString(R.string.identityAuth), mOperationListener);

		setTitleBarRightBtnHide(false, getString(R.string.save));

		if (isEditRecord) {

			getIdentityAuthInfoHttpRequest(mIdentityAuthRecordId);
		} else {

			// Fresh records start with an empty list so the size checks in initGridView and the
			// add button do not meet null.
			if (mIdentityAuthInfo == null) {

				mIdentityAuthInfo = new IdentityAuthInfo();

				mIdentityAuthInfo
						.setImageUrls(new ArrayList<HashMap<String, String>>());
			}

			// The adapter holds the same list object as mIdentityAuthInfo, so adds and removes on
			// that list show up after notifyDataSetChanged.
			mCarListGv = (GridView) findViewById(R.id.gv_authInfoIdentityAuth_carList);
			mCarInfoImgGridViewAdapter = new CarInfoImgGridViewAdapter(
					mContext, mIdentityAuthInfo.getImageUrls());

			mCarListGv.setAdapter(mCarInfoImgGridViewAdapter);
			mCarListGv.setOnItemClickListener(mGridViewOnItemClickListener);
			initGridView();
		}
	}

	/**
	 * Called with the parsed server record; it fills both text fields and rebinds the grid to that
	 * record's image list, replacing any earlier adapter.
	 */
	private void setContent(IdentityAuthInfo identityAuthInfo) {

		if (identityAuthInfo != null) {

			mIdentityNoEt.setText(identityAuthInfo.getIdentityNo());
			mNameEt.setText(identityAuthInfo.getName());

			// The grid view is looked up here because edit mode skips that step in initView.
			mCarListGv = (GridView) findViewById(R.id.gv_authInfoIdentityAuth_carList);
			mCarInfoImgGridViewAdapter = new CarInfoImgGridViewAdapter(
					mContext, identityAuthInfo.getImageUrls());

			mCarListGv.setAdapter(mCarInfoImgGridViewAdapter);
			mCarListGv.setOnItemClickListener(mGridViewOnItemClickListener);
			initGridView();
		}
	}

	/** 初始化图片列表 */
	private void initGridView() {

		// An empty list hides the grid; the add button keeps whatever visibility it had.
		if (mIdentityAuthInfo.getImageUrls().size() == 0) {

			mCarListGv.setVisibility(View.GONE);

		} else {
			// 获得布局参数

			int itemWidth = BitmapUtil.getAddImgGridViewItemWidth(mContext); // 获取项目的宽度
			int itemSpacing = BitmapUtil.getAddImgGridViewItemSpacing(mContext); // 获取项目间距

			// Width fits every image in one row: count × (itemWidth + spacing) + spacing / 2. With
			// 2 images, itemWidth 100 and spacing 10 this gives 2 × 110 + 5 = 225.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mIdentityAuthInfo.getImageUrls().size()
							* (itemWidth + itemSpacing) + itemSpacing / 2,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// 设置GridView的布局参数
			mCarListGv.setLayoutParams(params);
			mCarListGv.setColumnWidth(itemWidth);
			mCarListGv.setHorizontalSpacing(itemSpacing);
			mCarListGv.setStretchMode(GridView.NO_STRETCH);
			// One column per image keeps everything in a single horizontal row.
			mCarListGv.setNumColumns(mIdentityAuthInfo.getImageUrls().size());
			mCarListGv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉GridView点击后出现的颜色

			mCarInfoImgGridViewAdapter.notifyDataSetChanged();
			mCarListGv.setVisibility(View.VISIBLE);

			// At most three images are allowed, so the add button hides once the list reaches 3.
			if (mIdentityAuthInfo.getImageUrls().size() < 3) {

				mAddImgIv.setVisibility(View.VISIBLE);
			} else {

				mAddImgIv.setVisibility(View.GONE);
			}
		}
	}

	// 保存按钮点击事件
	private void onSaveBtn() {

		// In edit mode this stays null until the fetch succeeds, so saving before then only shows
		// a failure toast.
		if (mIdentityAuthInfo == null) {

			showToast(getString(R.string.getDataFail));
			return;
		}

		String identityNo = mIdentityNoEt.getText().toString();

		if (Util.isEmpty(identityNo)) {

			showToast(getString(R.string.identityNo_null_prompt));

		} else {

			String name = mNameEt.getText().toString();

			if (Util.isEmpty(name)) {

				showToast(getString(R.string.compellation_null_prompt));
			} else {

				mIdentityNo = identityNo;
				mName = name;

				List<HashMap<String, String>> imageUrls = mIdentityAuthInfo
						.getImageUrls();

				// At least one image, kept or new, is required before any request is sent.
				if (imageUrls == null || imageUrls.size() == 0) {

					showToast(getString(R.string.img_null_prompt));

				} else {

					List<HashMap<String, String>> filePathList = new ArrayList<HashMap<String, String>>();
					String upfile = null;
					// Only entries marked ADD_IMG_ID become uploads; server images are already
					// stored and are skipped.
					for (int i = 0; i < imageUrls.size(); i++) {

						HashMap<String, String> imgUrlHashMap = imageUrls
								.get(i);

						String imgId = imgUrlHashMap.get("ImgId");

						if (ADD_IMG_ID.equals(imgId)) {

							String filePath = imgUrlHashMap.get("ImgUrl");

							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("FilePath", filePath);
							// Form names use the image's position in the whole list, so they can
							// skip numbers. With a server image at 0 and new images at 1 and 2,
							// upfile is "uploadedfile1,uploadedfile2" and each FilePath is paired
							// with the matching name.
							hashMap.put("FormName", "uploadedfile" + i);
							filePathList.add(hashMap);

							if (upfile == null) {

								upfile = "uploadedfile" + i;

							} else {

								upfile += ",uploadedfile" + i;
							}
						}
					}

					// A new record uses the add request; an existing one sends the edit request
					// with the removed server image ids.
					if (!isEditRecord) {

						addIdentityAuthHttpRequest(filePathList, upfile,
								mIdentityNo, mName);
					} else {

						modifyIdentityAuthHttpRequest(filePathList, upfile,
								mDeteleImgId, mIdentityNo, mName,
								mIdentityAuthRecordId);
					}
				}
				
			}
		}
	}

	/**
	 * Only the add-image view uses this listener; it offers the chooser while fewer than three
	 * images are listed.
	 */
	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.iv_authInfoIdentityAuth_addImg:
				if (mIdentityAuthInfo == null) {

					showToast(getString(R.string.getDataFail));

				} else if (mIdentityAuthInfo.getImageUrls().size() < 3) {

					createSelectedImgWayDialog();

				} else {

					showToast(getString(R.string.carImg_more_prompt));
				}
				break;
			}
		}
	};

	/**
	 * GridView OnItemClick事件
	 */
	private AdapterView.OnItemClickListener mGridViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			log("GridView OnItemClickListener arg1 = " + arg1 + ", arg2 = "
					+ arg2);

			// The clicked position indexes the image list directly because the adapter is built on
			// the same list.
			List<HashMap<String, String>> imgUrls = mIdentityAuthInfo
					.getImageUrls();

			String bitmapUrl = imgUrls.get(arg2).get("ImgUrl");

			String bitmapPath = BitmapUtil.getImageLocalPathFromUrl(bitmapUrl);

			// The viewer is opened with a delete button and PHOTO_REQUEST_DELETE_IMG, and the
			// position goes with it so onActivityResult can remove that entry.
			UIHelper.enterImageShowActivity(
					AuthInfo_IdentityAuthActivity.this, mContext, bitmapPath,
					getString(R.string.identityAuth),
					getString(R.string.delete), PHOTO_REQUEST_DELETE_IMG, arg2);
		}
	};

	/**
	 * Each call builds and shows a new chooser and stores it in mSelectImgWayDialog, replacing the
	 * earlier reference.
	 */
	@SuppressWarnings("deprecation")
	private void createSelectedImgWayDialog() {

		mSelectImgWayDialog = new CustomDialog(this,
				R.layout.dialog_selected_img_way, R.style.CustomDialogTheme);
		mSelectImgWayDialog.setCanceledOnTouchOutside(true);
		mSelectImgWayDialog.setCancelable(true);
		mSelectImgWayDialog.show();

		// Both source buttons dismiss the dialog first and then check external storage; without
		// storage they only show a toast.
		Button albumBtn = (Button) mSelectImgWayDialog
				.findViewById(R.id.btn_dialogSelectedImgWay_fromAlbum);
		albumBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.dismiss();
				if (Util.isSDcardExist()) {

					// 从相册中选择
					UIHelper.getImgFromAlbum(
							AuthInfo_IdentityAuthActivity.this,
							PHOTO_REQUEST_GALLERY);
				} else {

					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
				}
			}
		});

		Button photographBtn = (Button) mSelectImgWayDialog
				.findViewById(R.id.btn_dialogSelectedImgWay_photograph);
		photographBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.dismiss();
				if (Util.isSDcardExist()) {

					// 拍照
					createFile();

					// createFile leaves mPhotoFile null when storage is missing, and then the
					// camera is not started.
					if (mPhotoFile != null) {

						UIHelper.photograph(
								AuthInfo_IdentityAuthActivity.this, mPhotoFile,
								PHOTO_REQUEST_TAKEPHOTO);

					} else {

						showToast(getString(R.string.unablePhotoGraph));
					}

				} else {

					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
				}
			}
		});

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
	 * Requests a 150 × 150 crop of the given image; the result comes back as PHOTO_REQUEST_CUT and
	 * goes to getCutPic.
	 */
	private void cutPhoto(Uri uri) {

		if (!Util.isSDcardExist()) {

			showToast(getString(R.string.modifyHeadImg_noScard_prompt));

		} else {

			if (uri == null) {

				showToast(getString(R.string.cutImg_Fail_prompt));

			} else {

				UIHelper.cropImage(this, uri, 150, 150, PHOTO_REQUEST_CUT);
			}
		}
	}

	/**
	 * 保存裁剪之后的图片数据 压缩了图片的返回
	 */
	private void getCutPic(Intent picdata) {

		Bundle bundle = picdata.getExtras();

		if (bundle != null) {

			// The cropped bitmap sits in the extras under "data"; a missing bundle or bitmap gives
			// the crop-failure toast.
			Bitmap photo = bundle.getParcelable("data");

			if (photo == null) {

				showToast(getString(R.string.cutImg_Fail_prompt));

			} else {

				// The saved path may be null if writing fails, and that value is still stored as
				// the entry's ImgUrl.
				String imgePath = saveCropBitmapToSDcard(photo);

				if (mIdentityAuthInfo.getImageUrls() == null) {

					mIdentityAuthInfo
							.setImageUrls(new ArrayList<HashMap<String, String>>());
				}
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("ImgId", ADD_IMG_ID);
				hashMap.put("ImgUrl", imgePath);

				mIdentityAuthInfo.getImageUrls().add(hashMap);
				initGridView();
			}

		} else {

			showToast(getString(R.string.cutImg_Fail_prompt));
		}
	}

	/** 创建文件 */
	private void createFile() {

		// Any earlier file is removed first, so only the newest capture target exists on disk.
		if (mPhotoFile != null && mPhotoFile.exists()) {

			mPhotoFile.delete();
		}

		mPhotoFile = null;

		if (Util.isSDcardExist()) {

			// Photos go to a tmp folder under external storage, created on first use.
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/51shunfendche/tmp");
			if (!dir.exists()) {

				dir.mkdirs();
			}

			String fileName = Util.getImgFileName();
			mPhotoFile = new File(dir, fileName);

			// A leftover file with the same generated name is deleted so the new capture starts
			// from an empty file.
			if (mPhotoFile != null && mPhotoFile.exists()) {

				mPhotoFile.delete();
			}
		}
	}

	/** 保存裁剪后的图片，返回图片的本地路径 */
	public String saveCropBitmapToSDcard(Bitmap photo) {

		// Returns the absolute path of the written JPEG, or null when storage is missing or
		// writing fails.
		String imgePath = null;
		createFile();

		if (mPhotoFile != null) {

			try {
				mPhotoFile.createNewFile();
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(mPhotoFile);
					// Quality 100 keeps the crop at full JPEG quality.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();

					imgePath = mPhotoFile.getAbsolutePath();
					// Clearing the field stops the next createFile call from deleting the image
					// just saved.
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

	/** 删除图片 框 */
	private void showDeleteNoticeDialog(int index) {

		// Does the same removal and id bookkeeping as deleteImage, but only after the user
		// confirms in an alert.
		final int indexFinal = index;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getString(R.string.deleteImg_prompt));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						List<HashMap<String, String>> imgUrls = mIdentityAuthInfo
								.getImageUrls();
						HashMap<String, String> hashMap = imgUrls
								.get(indexFinal);

						if (hashMap != null) {

							String imgId = hashMap.get("ImgId");

							// Only server images are reported for deletion; unsent local ones just
							// leave the list.
							if (imgId != null && !imgId.equals(ADD_IMG_ID)) {

								if (mDeteleImgId == null) {

									mDeteleImgId = imgId;

								} else {

									mDeteleImgId += "," + imgId;
								}
							}
						}

						// Removing by position shifts later entries down, and the grid is then
						// redrawn to the new count.
						imgUrls.remove(indexFinal);
						initGridView();
					}
				});

		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();

	}

	/*****************************************************
	 * HTTP REQUEST
	 *****************************************************************************************/

	private final static String HTTP_REQUEST_TAG_IDENTITY_AUTH = "IdentityAuth";
	/**
	 * Tags used by mHttpRequestListeners to tell the submit reply from the fetch reply.
	 */
	private final static String HTTP_REQUEST_TAG_GET_IDENTITY_AUTH_INFO = "GetIdentityAuthInfo";

	private HttpRequest mIdentityAuthRequest;
	private HttpRequest mGetIdentityAuthInfoHttpRequest;

	private AddAuthInfoIdentityAuthHttpRequest mAddAuthInfoIdentityAuthHttpRequest;
	private ModifyAuthInfoIdentityAuthHttpRequest mModifyAuthInfoIdentityAuthHttpRequest;
	private AuthInfoIdentityAuthHttpRequest mAuthInfoIdentityAuthHttpRequest;

	/**
	 * For either tag, it shows the progress dialog before a request and closes it on reply or
	 * error, then sends submit replies to jsonIdentityAuth and fetch replies to
	 * jsonParseGetIdentityAuthInfo.
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest,
				String requestTag) {

			log("beforeHttpRequest() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_IDENTITY_AUTH)) {

				showProgressDialog();

			} else if (requestTag
					.equals(HTTP_REQUEST_TAG_GET_IDENTITY_AUTH_INFO)) {

				showProgressDialog();
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest,
				String requestTag, String resultResponse) {

			log("receiveResponse() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_IDENTITY_AUTH)) {

				closeProgressDialog();
				jsonIdentityAuth(resultResponse);

			} else if (requestTag
					.equals(HTTP_REQUEST_TAG_GET_IDENTITY_AUTH_INFO)) {

				closeProgressDialog();
				jsonParseGetIdentityAuthInfo(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {

			log("errorResponse() ...");

			if (requestTag.equals(HTTP_REQUEST_TAG_IDENTITY_AUTH)) {

				closeProgressDialog();
				showToast(getString(R.string.upload_fail_prompt));

			} else if (requestTag
					.equals(HTTP_REQUEST_TAG_GET_IDENTITY_AUTH_INFO)) {

				closeProgressDialog();
				showToast(getString(R.string.getDataFail));
			}
		}
	};

	/** 获得身份认证的实体信息 */
	private void getIdentityAuthInfoHttpRequest(String dentityAuthRecordId) {

		// An empty id sends nothing and shows nothing.
		if (!Util.isEmpty(dentityAuthRecordId)) {
						
			final String api = "/user/certinfo";
			log("getIdentityAuthInfoHttpRequest : api = " + api + ", certid = " + dentityAuthRecordId + "type = " + "1");
			// The request object is created once and reused, and only while
			// MainActivity.httpRequestServiceOperate exists; otherwise a failure toast is shown.
			if (mAuthInfoIdentityAuthHttpRequest == null) {

				if (MainActivity.httpRequestServiceOperate != null) {

					mAuthInfoIdentityAuthHttpRequest = new AuthInfoIdentityAuthHttpRequest(
							mContext, MainActivity.httpRequestServiceOperate);
				}
			}

			if (mAuthInfoIdentityAuthHttpRequest == null) {

				showToast("实名验证失败");

			} else {

				// The progress dialog opens only when sending succeeds; the reply arrives later in
				// onReceiveHttpRequestResponse.
				if (mAuthInfoIdentityAuthHttpRequest.sendHttpRequest(api,
						dentityAuthRecordId)) {

					showProgressDialog();

				} else {

					showToast("实名验证失败");
				}
			}
		}
	}
	
	/**
	 * Each reply is checked against its tag and against the time stored by the matching request
	 * object, so replies that carry another time are ignored.
	 */
	protected void onReceiveHttpRequestResponse(String httpTag, long time,
			String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult,
				extendParam);

		if ("authinfoidentityauth".equals(httpTag)
				&& mAuthInfoIdentityAuthHttpRequest != null
				&& time == mAuthInfoIdentityAuthHttpRequest.getTime()) {

			closeProgressDialog();

			// This fixed string is the service's marker for a failed connection and is shown as a
			// connection error instead of being parsed.
			if ("HttpRequestConnectError".equals(responseResult)) {

				showToast(getString(R.string.serverConnectError));

			} else {

				jsonParseGetIdentityAuthInfo(responseResult);
			}

		}

		// Edit and add replies both go to jsonIdentityAuth, which decides from isEditRecord what
		// to do on success.
		if ("ModifyAuthInfoIdentityAuth".equals(httpTag)
				&& mModifyAuthInfoIdentityAuthHttpRequest != null
				&& time == mModifyAuthInfoIdentityAuthHttpRequest.getTime()) {

			closeProgressDialog();

			if ("HttpRequestConnectError".equals(responseResult)) {

				showToast(getString(R.string.serverConnectError));

			} else {

				jsonIdentityAuth(responseResult);
			}

		}

		if ("AddAuthInfoIdentityAuth".equals(httpTag)
				&& mAddAuthInfoIdentityAuthHttpRequest != null
				&& time == mAddAuthInfoIdentityAuthHttpRequest.getTime()) {

			closeProgressDialog();

			if ("HttpRequestConnectError".equals(responseResult)) {

				showToast(getString(R.string.serverConnectError));

			} else {

				jsonIdentityAuth(responseResult);
			}
		}
	}	
	
	/** 解析实名认证信息 */
	private void jsonParseGetIdentityAuthInfo(String resultResponse) {

		try {

			JSONObject resultResponseJSONObject;

			// The outer object passes through checkServerResponse first; its "data" field holds a
			// JSON string that is parsed again.
			resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject,
					getString(R.string.getDataFail), true)) {

				String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);

				// Only inner result "101" carries a record; any other code shows the data-failure
				// toast.
				if (Util.getStringFromJSONObject(dataJSONObject, "result")
						.equals("101")) {
					JSONObject identityData = dataJSONObject
							.getJSONObject("data");
					// The parsed record replaces mIdentityAuthInfo, and setContent binds the grid
					// to its image list, so later edits act on the server's copy.
					mIdentityAuthInfo = IdentityAuthInfo.jsonOrderInfo(identityData);
					setContent(mIdentityAuthInfo);					

				} else {

					showToast(getString(R.string.getDataFail));
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.getDataFail));
		}
	}

	/**
	 * Nothing is sent unless there is at least one new image file and both text fields are
	 * non-empty.
	 */
	public void addIdentityAuthHttpRequest(
			List<HashMap<String, String>> filePathList, String upfile,
			String identityNo, String name) {

		// When a condition fails, the method returns without a toast; onSaveBtn has already
		// checked the text fields and the list size.
		if (filePathList != null && filePathList.size() != 0
				&& !Util.isEmpty(upfile) && !Util.isEmpty(identityNo)
				&& !Util.isEmpty(name)) {

			final String api = "/user/certid";
			log("AddIdentityAuthHttpRequest : api = " + api + ", upfile = "
					+ "uploadedfile" + ", idnum = " + identityNo + ", name = "
					+ name);
			if (mAddAuthInfoIdentityAuthHttpRequest == null) {

				if (MainActivity.httpRequestServiceOperate != null) {

					mAddAuthInfoIdentityAuthHttpRequest = new AddAuthInfoIdentityAuthHttpRequest(
							mContext, MainActivity.httpRequestServiceOperate);
				}
			}

			if (mAddAuthInfoIdentityAuthHttpRequest == null) {

				showToast("新增实名认证失败");

			} else {

				if (mAddAuthInfoIdentityAuthHttpRequest.sendHttpRequest(api,
						filePathList, upfile, identityNo, name)) {

					showProgressDialog();

				} else {

					showToast("新增实名认证失败");
				}
			}

		}
	}

	public void modifyIdentityAuthHttpRequest(
			List<HashMap<String, String>> filePathList, String upfile,
			String deleteImgId, String identityNo, String name,
			String identityAuthRecordId) {

		// No image check here, so an edit that keeps only server images goes out with an empty
		// file list and a null upfile.
		if (!Util.isEmpty(identityNo) && !Util.isEmpty(name)
				&& !Util.isEmpty(identityAuthRecordId)) {

			final String api = "/user/upcertid";
			log("modifyIdentityAuthHttpRequest : api = " + api + ", upfile = "
					+ "uploadedfile" + ", idnum = " + identityNo + ", name = "
					+ name + ", certid = " + identityAuthRecordId);
			if (mModifyAuthInfoIdentityAuthHttpRequest == null) {

				if (MainActivity.httpRequestServiceOperate != null) {

					mModifyAuthInfoIdentityAuthHttpRequest = new ModifyAuthInfoIdentityAuthHttpRequest(
							mContext, MainActivity.httpRequestServiceOperate);
				}
			}

			if (mModifyAuthInfoIdentityAuthHttpRequest == null) {

				showToast("修改实名认证失败");

			} else {

				if (mModifyAuthInfoIdentityAuthHttpRequest.sendHttpRequest(api,
						filePathList, upfile, identityNo, name,
						identityAuthRecordId, deleteImgId)) {

					showProgressDialog();

				} else {

					showToast("修改实名认证失败");
				}
			}

		}
	}

	/**
	 * 实名认证上传返回数据 返回码 101: 实名认证成功 135: 姓名格式问题
	 * 142: 身份证号码问题 147: 已认证过的用户请调用修改接口 182: 当前用户已认证通过实名认证
	 * */
	private void jsonIdentityAuth(String resultResponse) {

		try {

			JSONObject resultResponseJSONObject;

			resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject,
					mContext.getString(R.string.upload_fail_prompt), true)) {

				Intent resultIntent;
				String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject,
						"result");

				// In add mode success saves the new cert_id, marks status 2 and returns RESULT_OK;
				// in edit mode it only closes, with no result set.
				if (result.equals("101")) {

					showToast(getString(R.string.upload_success_prompt));

					if (!isEditRecord) {

						isEditRecord = true;

						// The id is read from the inner "data" object of the parsed reply.
						mIdentityAuthRecordId = Util.getStringFromJSONObject(
								dataJSONObject.getJSONObject("data"), "cert_id");

						// 实名认证状态（1:已通过，2:待审核）
						CommonSharedPreferences.setPreferenceInt(mContext,
								"USERINFO",
								"IdentityAuthStatus", 2);

						CommonSharedPreferences.setPreferenceString(mContext,
								"USERINFO",
								"IdentityAuthRecordId",
								mIdentityAuthRecordId);

						resultIntent = new Intent();

						setResult(RESULT_OK, resultIntent);
						finish();

					} else {

						finish();
					}

				} else if (result.equals("135")) {

					showToast(getString(R.string.name_format_prompt));

				} else if (result.equals("142")) {

					showToast(getString(R.string.identityNumber_format_prompt));

				} else if (result.equals("147")) {

					showToast(getString(R.string.auth_add_prompt));

					// The server reports an existing record here; its id and pending status are
					// saved and the screen closes with RESULT_OK, as with a new add.
					mIdentityAuthRecordId = Util.getStringFromJSONObject(
							dataJSONObject.getJSONObject("data"), "cert_id");

					// 实名认证状态（1:已通过，2:待审核）
					CommonSharedPreferences.setPreferenceInt(mContext,
							"USERINFO",
							"IdentityAuthStatus", 2);

					CommonSharedPreferences.setPreferenceString(mContext,
							"USERINFO",
							"IdentityAuthRecordId",
							mIdentityAuthRecordId);

					resultIntent = new Intent();

					setResult(RESULT_OK, resultIntent);
					finish();

				} else if (result.equals("182")) {

					// Only the status is updated here; the stored record id stays as it was.
					showToast(getString(R.string.auth_pass_prompt));

					// 实名认证状态（1:已通过，2:待审核）
					CommonSharedPreferences.setPreferenceInt(mContext,
							"USERINFO",
							"IdentityAuthStatus", 1);

					resultIntent = new Intent();

					setResult(RESULT_OK, resultIntent);
					finish();

				} else {

					showToast(getString(R.string.upload_fail_prompt));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			showToast(getString(R.string.upload_fail_prompt));
		}
	}

	/**
	 * Called from the viewer's delete result; an index outside the list returns without change.
	 */
	private void deleteImage(int index) {

		log("deleteImage : index = " + index);

		final int indexfinal = index;

		List<HashMap<String, String>> imgUrls = mIdentityAuthInfo
				.getImageUrls();

		if (index < 0 || index >= imgUrls.size()) {

			return;
		}

		HashMap<String, String> hashMap = imgUrls.get(indexfinal);

		if (hashMap != null) {

			String imgId = hashMap.get("ImgId");

			// Ids are joined with commas; removing server images 7 and then 9 leaves mDeteleImgId
			// as "7,9".
			if (imgId != null && !imgId.equals(ADD_IMG_ID)) {

				if (mDeteleImgId == null) {

					mDeteleImgId = imgId;

				} else {

					mDeteleImgId += "," + imgId;
				}
			}
		}

		// The entry is removed after its id is recorded, because recording reads the entry at this
		// index.
		imgUrls.remove(indexfinal);
		initGridView();
	}
}
