/*
 * Gets an image for an activity from the gallery or the camera and turns it into a saved local
 * file path, with an optional square crop step. createSelectedImgWayDialog shows a chooser whose
 * buttons launch the gallery or camera through UIHelper. The host activity must forward every
 * result to onActivityResult here, which dispatches on the three request codes below. With
 * cropping on, the first result launches the crop and returns null, and the path comes back only
 * with the crop result. The camera output file in mTmpImgFile is shared between the camera launch,
 * the camera result and the crop result.
 */
package com.torlerix.owner.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.FileUtils;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.io.File;

/**
 * 从相册获取或者是通过照像获取图片
 *
 */
public class GetImgFromAlbumOrCamera extends BaseClass{
	/**
	 * onActivityResult dispatches on these codes, so the host must not reuse them for its own
	 * requests.
	 */
	public static final int PHOTO_REQUEST_TAKEPHOTO = 101;//拍照
	public static final int PHOTO_REQUEST_GALLERY = 102;  //相册
	public static final int PHOTO_REQUEST_CUT = 103;      //裁剪
	
	/**
	 * The camera writes here; it is created just before launch and deleted on a failed camera
	 * result or when the crop result arrives.
	 */
	private File mTmpImgFile;  //临时保存图片文件
	private CustomDialog mSelectImgWayDialog;
	/**
	 * False by default, so unless setCutImg(true) is called, images are saved without a crop step.
	 */
	private boolean isCutImg;     //是否启用图片裁剪
	
	private Context mContext;
	private Activity mActivity;
	private Toast mToast;
	
	public GetImgFromAlbumOrCamera(Context context, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
		initData();
	}

	private void initData(){
		isCutImg = false;
	}
	
	public void setCutImg(boolean isCutImg) {
		this.isCutImg = isCutImg;
	}

	/**
	 * 提供从相册或者是手机拍照获取的对话框,选择好图片后,可以支持图片-->裁剪，如果不想要的就不用裁剪
	 */
	public void createSelectedImgWayDialog() {
		//先销毁以前的，再重新创建
		destorySelectedImgWayDialog();
		mSelectImgWayDialog = new CustomDialog(mContext, R.layout.dialog_selected_img_way, R.style.CustomDialogTheme);
		mSelectImgWayDialog.setCanceledOnTouchOutside(true);
		mSelectImgWayDialog.setCancelable(true);
		
		Button albumBtn = (Button)mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_fromAlbum);
		albumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The chooser closes before the gallery intent starts, whether or not an SD card
				// is present.
				mSelectImgWayDialog.cancel();
				
				if (Util.isSDcardExist()) {
					UIHelper.getImgFromAlbum(mActivity,PHOTO_REQUEST_GALLERY);
				} else {
					showToast(mContext.getString(R.string.pleaseInsertScard));
				}	
			}
		});
		
		Button photographBtn = (Button)mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_photograph);
		photographBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.cancel();
				
				if (Util.isSDcardExist()) {
					// Any earlier temp file is removed so that only one camera target exists at a
					// time.
					if(mTmpImgFile != null){
						mTmpImgFile.delete();
						mTmpImgFile = null;
					}
					
				    mTmpImgFile = createTmpImgFile();
				    
				    // Null means no SD card or a file that could not be created, so the camera is
				    // not launched.
				    if(mTmpImgFile != null){
				    	UIHelper.photograph( mActivity , mTmpImgFile,PHOTO_REQUEST_TAKEPHOTO);
				    }else{
				    	showToast(mContext.getString(R.string.unablePhotoGraph));
				    }
				} else {
					showToast(mContext.getString(R.string.pleaseInsertScard));
				}
				
			}
		});
		
		Button cancelBtn = (Button)mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.cancel();
			}
		});
		
		mSelectImgWayDialog.show();	
	}
	
	public void destorySelectedImgWayDialog(){
		if(mSelectImgWayDialog != null){
			mSelectImgWayDialog.cancel();
			mSelectImgWayDialog = null;
		}
	}
	
	private File createTmpImgFile(){
		File file = null;

		if (!Util.isSDcardExist()) {
			file = null;
		} else {	
			String path = Environment.getExternalStorageDirectory()+ "/demoapp/tmp";
			String fileName =  "TMP_"+Util.getImgFileName();		
			file = FileUtils.createSDFile(path, fileName);
		}
		
		return file;
	}
	
	/**
	 * 需要在该业务类的wrapper类实现onActivityResult方法时，需要调用GetImgFromAlbumOrCamera类的onActivityResult方法
	 * 
	 * @param requestCode
	 *            返回的请求码
	 * @param resultCode
	 *            返回的结果码
	 * 
	 * @param data
	 *            返回的数据包
	 * 
	 * @return 返回最终获取的图片的绝对路径
	 * 
	 */
	public String onActivityResult(int requestCode, int resultCode, Intent data) {
		String imgLocalPath = null;
		
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:  //拍照
			// In the crop branch the break skips the cleanup below, so the photo file stays on
			// disk for the crop activity to read.
			if( (resultCode == Activity.RESULT_OK) && (mTmpImgFile != null)){
				if(isCutImg){
					Uri photoUri = Uri.fromFile(mTmpImgFile);
					cutPhoto(photoUri);
					break;
				}else{
					String tmpImgPath = mTmpImgFile.getAbsolutePath();
					// The saved copy reuses the temp file's name; for example ".../tmp/TMP_a.jpg"
					// gives "TMP_a.jpg".
					String imgName =  tmpImgPath.substring(tmpImgPath.lastIndexOf("/")+1);
				    imgLocalPath = saveCureImg(tmpImgPath, imgName);
				    
				    if(Util.isEmpty(imgLocalPath)){
				    	showToast(mContext.getString(R.string.getImg_fail_prompt));
				    	break;
				    }else{
				    	return imgLocalPath;
				    }
				}
			} 
			// Reached only when the camera result is not OK or no temp file exists, for example
			// when the user backs out of the camera.
			if(mTmpImgFile != null){
				mTmpImgFile.delete();
				mTmpImgFile = null;
			}
			break;
		case PHOTO_REQUEST_GALLERY: //相册
			if ((resultCode == Activity.RESULT_OK) && (data != null)){
				Uri photoUri  = data.getData();
				if(isCutImg){
					cutPhoto(photoUri);
					break;
				}else{
					// The content Uri is resolved through MediaStore; a null path makes
					// saveCureImg return null, which shows the failure toast.
					String tmpImgPath = getPathFromUri(photoUri);
					String imgName = "TMP_"+Util.getImgFileName();
		    	    imgLocalPath = saveCureImg(tmpImgPath, imgName);
		    	    
		    	    if(Util.isEmpty(imgLocalPath)){
				    	showToast(mContext.getString(R.string.getImg_fail_prompt));
				    }else{
				    	return imgLocalPath;
				    }
			    }
			}
			break;
		case PHOTO_REQUEST_CUT:  //图片裁剪,最终获取图片
			// The temp photo is no longer needed, because the crop result carries the image as a
			// bitmap rather than in that file.
			if(mTmpImgFile != null){
				mTmpImgFile.delete();
				mTmpImgFile = null;
			}
			
			if ((resultCode == Activity.RESULT_OK) && (data != null)) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The cropped image arrives as a Bitmap under the "data" extra.
					Bitmap photo = bundle.getParcelable("data");
					imgLocalPath = null; 
					
					if(photo != null){
			    	    // This call is used here only to get a fresh timestamped name, which is
			    	    // then passed to BitmapUtil.saveBitmapToLocal.
			    	    File cutImgFile = createTmpImgFile();
			    	    if(cutImgFile == null){
			    	    	showToast(mContext.getString(R.string.cutImg_Fail_prompt));
			    	    	return null;
			    	    }
			    	    String cutImgPath = cutImgFile.getAbsolutePath();
			    	    String imgName =  cutImgPath.substring(cutImgPath.lastIndexOf("/")+1);
			    	    
			    	    File imgFile = BitmapUtil.saveBitmapToLocal(photo, imgName);
			    	    if(imgFile != null)
			    	    {
			    	    	imgLocalPath = imgFile.getAbsolutePath();
			    	    	return imgLocalPath;
			    	    }else{
			    	    	showToast(mContext.getString(R.string.cutImg_Fail_prompt));
			    	    }
			    	    
					}else{
						showToast(mContext.getString(R.string.cutImg_Fail_prompt));
					}
				}else{
					showToast(mContext.getString(R.string.cutImg_Fail_prompt));
				}
			}	
			break;
		}
		
		// Null covers cancelled or failed results, a pending crop and unknown request codes.
		return null;
	}
	
	private String getPathFromUri(Uri uri) {	
		String imgPath = null;
		
        // Reads the DATA column from the first row only; managedQuery ties the cursor to the
        // activity's lifecycle.
        String[] proj = { MediaStore.Images.Media.DATA };  
        Cursor actualimagecursor = mActivity.managedQuery(uri,proj,null,null,null);  
        
        if(actualimagecursor != null)
        {
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
            actualimagecursor.moveToFirst();  
            imgPath = actualimagecursor.getString(actual_image_column_index);  
        }
        
        return imgPath;
	}
	
	/**
	 * Loads the image through BitmapUtil.getThumbnailBitmap with 480 and 800, saves it under
	 * imgName, and returns null for an empty path or a failed save.
	 */
	private String saveCureImg(String tmpImgPath,String imgName){
    	String imgLocalPath = null;
    	
		if(!Util.isEmpty(tmpImgPath)){
    		Bitmap bitmap = BitmapUtil.getThumbnailBitmap(tmpImgPath,480,800);
			File imgFile = BitmapUtil.saveBitmapToLocal(bitmap, imgName);
			
			if(imgFile != null)
			{
				imgLocalPath = imgFile.getAbsolutePath();
			}
    	}
		
		return imgLocalPath;
	}
	
	private void cutPhoto(Uri uri){
		if (!Util.isSDcardExist()) {
			showToast(mContext.getString(R.string.pleaseInsertScard));
		}else if(uri == null){
			showToast(mContext.getString(R.string.cutImg_Fail_prompt));
		}else{
			// Asks for a 150 by 150 crop, whose result comes back under PHOTO_REQUEST_CUT.
			UIHelper.cropImage(mActivity, uri, 150, 150, PHOTO_REQUEST_CUT);
		}
	}
	
	/**
	 * 消息提示
	 * 
	 * @param msg
	 */
	public void  showToast(String msg){
		// A single Toast is reused, so a new message replaces the one on screen instead of queuing
		// behind it.
		if(mToast == null){
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(msg);
		}
		
		mToast.show();
	}
}
