/*
 * Lets the user replace their profile head image: it shows the stored image through
 * AsyncBitmapLoader, takes a new picture from the camera or the album, crops it to 150x150, saves
 * the crop as a JPEG on external storage and uploads it. The flow is click listener, then camera
 * or gallery intent, then onActivityResult and cutPhoto, then the crop result through getCutPic
 * and saveCropBitmapToSDcard; the title-right button then starts uploadFile, and
 * mHttpRequestListeners passes the reply to jsonUploadHeadImg. mPhotoFile is the camera target or
 * a freshly written file, mCropPhotoFile is the saved crop waiting for upload, and mPhoto is the
 * bitmap on screen, recycled before each replacement.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torlerix.owner.R;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo_HeadImgActivity extends BaseActivity {
    /**
     * Tag set on the upload request and compared in every listener callback, so only this upload's
     * events are handled.
     */
    private static final String HTTP_REQUEST_TAG_UPLOAD_HEAD_IMG = "UploadHeadImg";
    /**
     * Bundle key for mPhotoFile's path, so the camera's target file is still known if the activity
     * is recreated while the camera runs.
     */
    private static final String STATE_PHOTO_FILE = "photoFile";
    
	/**
	 * Request codes that onActivityResult switches on; the crop step uses PHOTO_REQUEST_CUT for
	 * both camera and album sources.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照 
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	
	private ImageButton mTitleLeftImgBtn;
	private Button mTitleRightBtn;
	private Button mAlbumBtn;
	private Button mPhotographBtn;
	
	private String mHeadImgUrl;
	private ImageView mHeadImgIv;
	/**
	 * Target file for the camera, reused by createFile as the file a crop is written to; it is set
	 * to null once handed over to mCropPhotoFile.
	 */
	private File mPhotoFile;
    private String mPhotoFileName;
    private Bitmap mPhoto;
    /**
     * Saved crop awaiting upload; null means uploadFile has nothing to send.
     */
    private File mCropPhotoFile;
    private AsyncBitmapLoader mAsyncBitmapLoader;
    /**
     * Set once a crop is shown, so a late async load of the old image does not overwrite it.
     */
    private boolean isSelectedImg;
    
    private HttpRequest mUploadHeadImgRequest;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_head_img);
		
		// Restores the camera target so a PHOTO_REQUEST_TAKEPHOTO result can still find the image
		// after recreation.
		if (savedInstanceState != null) {
			String photoPath = savedInstanceState.getString(STATE_PHOTO_FILE);
			if (photoPath != null) {
				mPhotoFile = new File(photoPath);
			}
		}
		
		// initData must run first because initView loads mHeadImgUrl with mAsyncBitmapLoader.
		initData();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			outState.putString(STATE_PHOTO_FILE, mPhotoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the pending upload; uploadHeadImgHttpRequest does the same before starting a new
		// one.
		if (mUploadHeadImgRequest != null) {
            mUploadHeadImgRequest.stopRequest();
            mUploadHeadImgRequest = null;
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled pick, are ignored, and super is not
        // called for them.
        if (resultCode == RESULT_OK) {
        	Uri photoUri;
            switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
            	// For the camera, the image is read back from mPhotoFile, the file passed to
            	// UIHelper.photograph, not from data.
            	if (mPhotoFile != null) {
            		photoUri = Uri.fromFile(mPhotoFile);
            		cutPhoto(photoUri);
				} else {
	            	showToast("图片获得失败！");
					return;
				}
                break;

            case PHOTO_REQUEST_GALLERY:
                // The album returns the chosen image's Uri in data; cutPhoto reports a null Uri as
                // a crop failure.
                if (data != null) {
                	photoUri = data.getData();
                	cutPhoto(photoUri);
				}
                break;

            case PHOTO_REQUEST_CUT:
            	 if (data != null) {
            		 getCutPic(data);
            	 }
            	break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	private void initData(){
        mCropPhotoFile = null;
        mAsyncBitmapLoader = new AsyncBitmapLoader();
		isSelectedImg = false;
		// Empty string when nothing is stored; after a successful upload this holds the local path
		// of the uploaded crop.
		mHeadImgUrl = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO","HeadImg", "");
	}
	
	private void initView(){
		mHeadImgIv = (ImageView)findViewById(R.id.iv_personInfoHeadImg_headImg);
		
		mTitleLeftImgBtn = (ImageButton)findViewById(R.id.imgBtn_personInfoHeadImg_titleLeft);
		mTitleLeftImgBtn.setOnClickListener(mOnClickListener);
		
		mTitleRightBtn = (Button)findViewById(R.id.Btn_personInfoHeadImg_titleRight);
		mTitleRightBtn.setOnClickListener(mOnClickListener);
		
		mAlbumBtn = (Button)findViewById(R.id.btn_personInfoHeadImg_fromAlbum);
		mAlbumBtn.setOnClickListener(mOnClickListener);
		
		mPhotographBtn = (Button)findViewById(R.id.btn_personInfoHeadImg_photograph);
		mPhotographBtn.setOnClickListener(mOnClickListener);
		
        // A non-null return is shown at once; otherwise mImageCallBack delivers the bitmap later.
        Bitmap bitmap = mAsyncBitmapLoader.loadBitmap(mHeadImgIv, mHeadImgUrl, mImageCallBack);
        if (bitmap != null) {
            mHeadImgIv.setImageBitmap(bitmap);
        }
	}
	
    /**
     * Deletes the previous mPhotoFile, then picks a fresh name in a tmp directory on external
     * storage, creating the directory if needed; without an SD card mPhotoFile stays null, which
     * callers treat as failure.
     */
    private void createFile() {
    	if (mPhotoFile != null && mPhotoFile.exists()) {
    		mPhotoFile.delete();
		}
    	
		mPhotoFile = null;
		
		if (Util.isSDcardExist()) {
			File m_imageDir = new File(Environment.getExternalStorageDirectory() + "/51shunfendche/tmp");
			
			if (!m_imageDir.exists()) {
				m_imageDir.mkdirs();
			}
			
			mPhotoFileName = Util.getImgFileName();
			mPhotoFile = new File(m_imageDir, mPhotoFileName);
			
			// A leftover file with the same name is removed so the new file starts empty.
			if (mPhotoFile != null && mPhotoFile.exists()) {
				mPhotoFile.delete();
			}
		}
	}
	
    /**
     * Takes the cropped bitmap from the "data" extra, saves it, and shows it; a missing extra or
     * bitmap only shows the crop-failure prompt.
     */
    private void getCutPic(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			
			// The old bitmap is detached from the view before it is recycled, so the view never
			// draws a recycled bitmap.
			if (mPhoto != null) {
				mHeadImgIv.setImageBitmap(null);
				mPhoto.recycle();
				mPhoto = null;
			}
			
			mPhoto = bundle.getParcelable("data");
			
			if (mPhoto == null) {
				showToast(getString(R.string.cutImg_Fail_prompt));
				// The default image is shown, and isSelectedImg stays false, so the async load may
				// still replace it.
				mPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.default_head_img);
				mHeadImgIv.setImageBitmap(mPhoto);
			} else {
				// If saving fails, the crop is still shown and isSelectedImg is set, but
				// mCropPhotoFile keeps its earlier value.
				saveCropBitmapToSDcard(mPhoto);
		         
				mHeadImgIv.setImageBitmap(mPhoto);
				isSelectedImg = true;
			}
		} else {
			showToast(getString(R.string.cutImg_Fail_prompt));
		}
    }
    
    /**
     * Writes the bitmap as a quality-100 JPEG into the file from createFile; any failure only
     * shows the crop-failure prompt.
     */
    public void saveCropBitmapToSDcard(Bitmap photo) {
    	boolean isFail = false;

		createFile();
		
		if (mPhotoFile != null) {
			try {
				mPhotoFile.createNewFile();
				
				try{
					FileOutputStream fOut = new FileOutputStream(mPhotoFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					isFail = true;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				isFail = true;
			}
		} else {
			isFail = true;
		}
		
		if (isFail) {
			showToast(getString(R.string.cutImg_Fail_prompt));
		} else {
			if (mCropPhotoFile != null && mCropPhotoFile.exists()) {
				mCropPhotoFile.delete();
				mCropPhotoFile = null;
			}
			
			mCropPhotoFile = mPhotoFile;
			// mPhotoFile must be cleared, or the next createFile would delete the file now held in
			// mCropPhotoFile.
			mPhotoFile = null;
		}
    }
	
	private void cutPhoto(Uri uri) {
		if (!Util.isSDcardExist()) {
			showToast(getString(R.string.modifyHeadImg_noScard_prompt));
		} else if (uri == null) {
			showToast(getString(R.string.cutImg_Fail_prompt));
		} else {
			// Asks for a 150x150 crop; the result comes back under PHOTO_REQUEST_CUT.
			UIHelper.cropImage(PersonInfo_HeadImgActivity.this, uri, 150, 150, PHOTO_REQUEST_CUT);
		}
	}
	
	public void uploadFile() {
        if (mCropPhotoFile == null) {
            showToast("请先获取图片！");
        } else {
        	String upfileUrl = mCropPhotoFile.getAbsolutePath();
        	log("uploadFile : file size = " + mCropPhotoFile.length() + " byte");
        	
        	uploadHeadImgHttpRequest(upfileUrl);
        }
    }
	
	/**
	 * Cancels any earlier upload, then sends the file at upfileUrl to /user/headphoto with the
	 * extra pair upfile=uploadedfile; the outcome arrives through mHttpRequestListeners.
	 */
	public void uploadHeadImgHttpRequest(String upfileUrl){
		String strUrl = "/user/headphoto";
		log("uploadHeadImgHttpRequest : api = " + strUrl + ", upfile = uploadedfile");
		
		if (mUploadHeadImgRequest != null) {
			mUploadHeadImgRequest.stopRequest();
			mUploadHeadImgRequest = null;
		}
		
		mUploadHeadImgRequest = new HttpRequest(mContext, strUrl, upfileUrl, (NameValuePair) new BasicNameValuePair("upfile", "uploadedfile"));
		mUploadHeadImgRequest.setRequestTag(HTTP_REQUEST_TAG_UPLOAD_HEAD_IMG);
		mUploadHeadImgRequest.setHttpRequestListeners(mHttpRequestListeners);
		mUploadHeadImgRequest.sendUploadFileRequest();
	}
	
	/**
	 * The "data" field is a JSON string that is parsed a second time, and only result "101" counts
	 * as success; a malformed reply ends in the JSONException branch with the failure prompt.
	 */
	private void jsonUploadHeadImg(String resultResponse){
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			
			if (checkServerResponse(resultResponseJSONObject, mContext.getString(R.string.upload_fail_prompt),true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");
				
				if (result.equals("101")) {
					showToast(getString(R.string.upload_success_prompt));
					CommonSharedPreferences.setPreferenceString(mContext, "USERINFO","HeadImg", mCropPhotoFile.getAbsolutePath());
					// Clearing the crop means a second press of upload prompts for a new image
					// instead of sending the same file again.
					mCropPhotoFile = null;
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
	 * Does nothing once the user has picked a crop; otherwise swaps in the loaded bitmap and
	 * recycles the previous mPhoto.
	 */
	private AsyncBitmapLoader.ImageCallBack mImageCallBack = new AsyncBitmapLoader.ImageCallBack() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap) {
        	
        	if (!isSelectedImg) {
        		if (mPhoto != null) {
					imageView.setImageBitmap(null);
					mPhoto.recycle();
					mPhoto = null;
				}
        		
        		mPhoto = bitmap;
        		imageView.setImageBitmap(mPhoto);
			}
        }
    };
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imgBtn_personInfoHeadImg_titleLeft:
					finish();
					break;
				case R.id.Btn_personInfoHeadImg_titleRight:
					uploadFile();
					break;
				case R.id.btn_personInfoHeadImg_fromAlbum:
					if (Util.isSDcardExist()) {
						UIHelper.getImgFromAlbum(PersonInfo_HeadImgActivity.this, PHOTO_REQUEST_GALLERY);
					} else {
						showToast(getString(R.string.modifyHeadImg_noScard_prompt));
					}
					break;
				// createFile gives the camera a fresh target; a null result means no file could be
				// prepared.
				case R.id.btn_personInfoHeadImg_photograph:
					if (Util.isSDcardExist()) {
						createFile();
						
						if (mPhotoFile != null) {
							UIHelper.photograph(PersonInfo_HeadImgActivity.this, mPhotoFile, PHOTO_REQUEST_TAKEPHOTO);
						} else {
							showToast(getString(R.string.unablePhotoGraph));
						}
					} else {
						showToast(getString(R.string.modifyHeadImg_noScard_prompt));
					}
					break;
				default:
					break;
			}
		}
	};
	
    /**
     * The progress dialog opens before the upload and closes on either a reply or an error.
     */
    private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

        @Override
        public void beforeHttpRequest(HttpRequest requestSender, String requestTag) {
            log("beforeHttpRequest() ...");
            if(requestTag.equals(HTTP_REQUEST_TAG_UPLOAD_HEAD_IMG)){
            	showProgressDialog();
            }
        }

        @Override
        public void receiveResponse(HttpRequest requestSender, String requestTag, String resultResponse) {
            log("receiveResponse() ...");
            if (requestTag.equals(HTTP_REQUEST_TAG_UPLOAD_HEAD_IMG)) {
            	closeProgressDialog();
            	jsonUploadHeadImg(resultResponse);
            }
        }

        @Override
        public void errorResponse(HttpRequest requestSender, String requestTag) {
            log("errorResponse() ...");
            if (requestTag.equals(HTTP_REQUEST_TAG_UPLOAD_HEAD_IMG)) {
            	closeProgressDialog();
            	showToast(getString(R.string.upload_fail_prompt));
            }
        }
  
    };
	
}
