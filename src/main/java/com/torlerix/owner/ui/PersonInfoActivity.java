/*
 * Shows the user's nickname and avatar from the USERINFO preferences and lets the user replace the
 * avatar. A tap on the avatar row opens a source dialog. The camera path writes into the
 * mPhotoFile prepared by createFile, and the album path returns a Uri. Both go to a 150x150 crop
 * whose bitmap is saved as JPEG into mCropPhotoFile and then previewed. Confirming the preview
 * calls uploadFile, which sends the crop through PersonInfoModifyHeadHttpRequest. The matching
 * response is parsed by jsonUploadHeadImg, which on success shows mPhoto and stores the file path
 * as the new HeadImg preference. onActivityResult drives each step by request code.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.PersonInfoModifyHeadHttpRequest;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for showToast, log, progress dialogs, setTitleBar, transfer and the bound
 * HTTP request service.
 */
public class PersonInfoActivity extends BaseActivity
{
    //相册请求码
    private static final int PHOTO_REQUEST_GALLERY = 2;
    //拍照的照片存储位置
    private File mPhotoFile;
    //相机请求码
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    //裁剪请求码
    private static final int PHOTO_REQUEST_CUT = 3;
    //保存照片请求码
    private static final int PHOTO_REQUEST_SAVE_PHOTO = 4;

    //照片文件名
    private String mPhotoFileName;
    //头像
    private ImageView mHeadImgIv;
    //选择图片来源dialog
    private CustomDialog mSelectImgWayDialog;
    //得到的bitmap
    private Bitmap mPhoto;
    //截取后的照片
    private File mCropPhotoFile;
    //异步加载Bitmap工具
    private AsyncBitmapLoader mAsyncBitmapLoader;
    //设置头像的LinearLayout
    private LinearLayout mHeadImgLl;
    //设置昵称的LinearLayout
    private LinearLayout mNicknameLl;
    //用户昵称
    private String mNickname;
    //头像路径
    private String mHeadImgUrl;
    //用户昵称text
    private TextView mNameTv;
    //修改头像HttpRequest
    private PersonInfoModifyHeadHttpRequest mPersonInfoModifyHeadHttpRequest;

    /**
     * Tag compared in mHttpRequestListeners; only requests carrying this tag touch the progress
     * dialog or the upload result.
     */
    private static final String HTTP_REQUEST_TAG_UPLOAD_HEAD_IMG = "UploadHeadImg";
    /**
     * Stopped and cleared in onDestroy when non-null.
     */
    private HttpRequest mUploadHeadImgRequest;

    /**
     * 图片加载完成回调.
     */
    private AsyncBitmapLoader.ImageCallBack mImageCallBack = new AsyncBitmapLoader.ImageCallBack()
    {
        // Sets the bitmap on whichever view was passed to loadBitmap, so a late-arriving image
        // still reaches the avatar view.
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap)
        {
            imageView.setImageBitmap(bitmap);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both rows share this listener and are told apart by view id; other ids are ignored.
            switch (v.getId())
            {
                case R.id.ll_personInfo_headImg:    //修改头像
                    createSelectedImgWayDialog();//创建选择图片来源dialog
                    break;
                case R.id.ll_personInfo_name:       //修改昵称
                    // The nickname is edited on another screen; onResume notices a changed
                    // Nickname preference and refreshes the label.
                    transfer(PersonInfo_NicknameActivity.class);
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Asks BaseActivity to bind the HTTP request service, which uploadHeadImgHttpRequest needs
        // through getHttpRequestServiceOperate.
        setIsBindHttpRequestService(true);
        setHasTop(true);
        setContentView(R.layout.person_info);
        // initData must run first because initView reads mAsyncBitmapLoader, mNickname and
        // mHeadImgUrl.
        initData();
        initView();
    }

    protected void onResume()
    {
        super.onResume();
        String nickName = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "Nickname", "");
        String headImgUrl = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "HeadImg", "");
        // Only a changed nickname or avatar path triggers a rebuild. For example, after the
        // nickname screen saves a new name, nickName differs from mNickname and initView shows it.
        // The first onResume after onCreate finds both values equal, since initData read the same
        // preferences, and does nothing.
        if((nickName != null && !nickName.equals(mNickname)) || (headImgUrl != null && !headImgUrl.equals(mHeadImgUrl)))
        {
            mNickname = nickName;
            mHeadImgUrl = headImgUrl;
            initView();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops any request still held and drops the reference.
        if(mUploadHeadImgRequest != null)
        {
            mUploadHeadImgRequest.stopRequest();
            mUploadHeadImgRequest = null;
        }
    }

    /**
     * 初始化Data
     */
    private void initData()
    {
        mAsyncBitmapLoader = new AsyncBitmapLoader();
        mNickname = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "Nickname", "");
        mHeadImgUrl = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "HeadImg", "");
    }

    /**
     * 初始化View
     */
    private void initView()
    {
        mHeadImgLl = (LinearLayout) findViewById(R.id.ll_personInfo_headImg);
        mHeadImgLl.setOnClickListener(mOnClickListener);
        mNicknameLl = (LinearLayout) findViewById(R.id.ll_personInfo_name);
        mNicknameLl.setOnClickListener(mOnClickListener);
        setTitleBar(getString(R.string.personInfo), null);

        mHeadImgIv = (ImageView) findViewById(R.id.iv_personInfo_headImg);
        // A non-null result is shown at once; a bitmap delivered later goes through mImageCallBack
        // instead.
        Bitmap bitmap = mAsyncBitmapLoader.loadBitmap(mHeadImgIv, mHeadImgUrl, mImageCallBack);
        if(bitmap != null)
        {
            mHeadImgIv.setImageBitmap(bitmap);
        }
        mNameTv = (TextView) findViewById(R.id.tv_personInfo_name);
        // An empty nickname hides the text view instead of showing a blank label.
        if(Util.isEmpty(mNickname))
        {
            mNameTv.setVisibility(View.GONE);
        }
        else
        {
            mNameTv.setText(mNickname);
            mNameTv.setVisibility(View.VISIBLE);
        }
    }

    //相册回调，照片回调，裁剪回调，保存回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results are ignored entirely, including the call to super.
        if(resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // The camera writes into the mPhotoFile prepared by createFile, so the returned
                // Intent is not read; a null file means no target was created.
                case PHOTO_REQUEST_TAKEPHOTO:

                    if(mPhotoFile != null)
                    {
                        Uri photoUri = Uri.fromFile(mPhotoFile);
                        cutPhoto(photoUri);
                    }
                    else
                    {
                        showToast("图片获得失败！");
                    }
                    // Each of these cases builds a new mSelectImgWayDialog and dismisses it, so
                    // the field ends up holding a fresh, dismissed dialog.
                    createSelectedImgWayDialog();
                    mSelectImgWayDialog.dismiss();
                    break;
                //From Album
                case PHOTO_REQUEST_GALLERY:
                    if(data != null)
                    {
                        // The album returns the picked image's Uri in the result Intent.
                        Uri photoUri = data.getData();
                        cutPhoto(photoUri);
                    }
                    createSelectedImgWayDialog();
                    mSelectImgWayDialog.dismiss();
                    break;
                case PHOTO_REQUEST_CUT:
                    if(data != null)
                    {
                        // The crop returns its bitmap in the Intent extras, which getCutPic reads.
                        getCutPic(data);
                    }
                    createSelectedImgWayDialog();
                    mSelectImgWayDialog.dismiss();
                    break;
                case PHOTO_REQUEST_SAVE_PHOTO:
                    // Reached when the preview screen opened by getCutPic returns RESULT_OK; the
                    // file uploaded is the one saved before the preview opened.
                    uploadFile();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 创建获取图像来源dialog
     */
    private void createSelectedImgWayDialog()
    {
        // A new dialog is built on every call and its buttons are wired below; tapping outside it
        // or pressing back cancels it.
        mSelectImgWayDialog = new CustomDialog(this, R.layout.dialog_selected_img_way, R.style.CustomDialogTheme);
        mSelectImgWayDialog.setCanceledOnTouchOutside(true);
        mSelectImgWayDialog.setCancelable(true);
        mSelectImgWayDialog.show();
        // 从相册中选取
        Button albumBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_fromAlbum);
        albumBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                mSelectImgWayDialog.dismiss();
                // Album picking also requires external storage; without it only the prompt is
                // shown.
                if(Util.isSDcardExist())
                {
                    UIHelper.getImgFromAlbum(PersonInfoActivity.this,PHOTO_REQUEST_GALLERY);
                }
                else
                {
                    showToast(getString(R.string.modifyHeadImg_noScard_prompt));
                }
            }
        });
        // 拍摄
        Button photographBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_photograph);
        photographBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                mSelectImgWayDialog.dismiss();
                if(Util.isSDcardExist())
                {
                    // createFile deletes any previous mPhotoFile and leaves the field null when
                    // storage is missing, hence the null check.
                    createFile();
                    if(mPhotoFile != null)
                    {
                        UIHelper.photograph(PersonInfoActivity.this, mPhotoFile,
                                PHOTO_REQUEST_TAKEPHOTO);
                    }
                    else
                    {
                        showToast(getString(R.string.unablePhotoGraph));
                    }
                }
                else
                {
                    showToast(getString(R.string.modifyHeadImg_noScard_prompt));
                }
            }
        });
        // 取消
        Button cancelBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                mSelectImgWayDialog.dismiss();
            }
        });
    }

    /**
     * 截取照片
     *
     * @param uri
     */
    private void cutPhoto(Uri uri)
    {
        // Returns without cropping when storage is missing or the Uri is null, showing a prompt in
        // each case.
        if(!Util.isSDcardExist())
        {
            showToast(getString(R.string.modifyHeadImg_noScard_prompt));
        }
        else if(uri == null)
        {
            showToast(getString(R.string.cutImg_Fail_prompt));
        }
        else
        {
            // Requests a 150x150 crop; the result comes back as PHOTO_REQUEST_CUT in
            // onActivityResult.
            UIHelper.cropImage(this, uri, 150, 150, PHOTO_REQUEST_CUT);
        }
    }

    /**
     * 获取剪切后的照片
     *
     * @param picdata
     */
    private void getCutPic(Intent picdata)
    {
        Bundle bundle = picdata.getExtras();

        if(bundle != null)
        {
            // The crop result is a Bitmap under the "data" extra; a missing bundle and a missing
            // bitmap both show the crop failure prompt.
            Bitmap bitmap = bundle.getParcelable("data");
            if(bitmap != null)
            {
                // Saving comes before the preview so that mCropPhotoFile already exists when the
                // preview returns and uploadFile runs.
                saveCropBitmapToSDcard(bitmap);
                UIHelper.enterImageShowActivity(this, mContext, bitmap, getString(R.string.modifyHeadImg), getString(R.string.save), PHOTO_REQUEST_SAVE_PHOTO);
            }
            else
            {
                showToast(getString(R.string.cutImg_Fail_prompt));
            }
        }
        else
        {
            showToast(getString(R.string.cutImg_Fail_prompt));
        }
    }


    /**
     * 将裁剪后从bitmap保存至mCropPhotoFile
     *
     * @param photo
     */
    public void saveCropBitmapToSDcard(Bitmap photo)
    {
        // isFail collects three failure paths: no target file, file not found, or another IO
        // error.
        boolean isFail = false;
        // createFile replaces mPhotoFile with a fresh, empty target and deletes the file it held,
        // for example the camera photo that was just cropped.
        createFile();
        if(mPhotoFile != null)
        {
            try
            {
                mPhotoFile.createNewFile();
                FileOutputStream fOut = null;
                try
                {
                    fOut = new FileOutputStream(mPhotoFile);
                    // JPEG at quality 100, the highest setting, so the file's size is set by the
                    // 150x150 crop rather than by compression.
                    photo.compress(Bitmap.CompressFormat.JPEG,
                            100, fOut);
                    fOut.flush();
                    fOut.close();
                }
                catch(FileNotFoundException e)
                {
                    e.printStackTrace();
                    isFail = true;
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                isFail = true;
            }
        }
        else
        {
            isFail = true;
        }
        if(isFail)
        {
            showToast(getString(R.string.cutImg_Fail_prompt));
        }
        else
        {
            // Only one crop file is kept: the previous one is deleted before the new file takes
            // its place.
            if(mCropPhotoFile != null && mCropPhotoFile.exists())
            {
                mCropPhotoFile.delete();
                mCropPhotoFile = null;
            }
            mCropPhotoFile = mPhotoFile;
            // mPhotoFile is cleared so the next createFile call cannot delete the file now owned
            // by mCropPhotoFile.
            mPhotoFile = null;
            // mPhoto keeps the bitmap to show once the upload succeeds.
            mPhoto = photo;
        }
    }

    /**
     * 创建文件
     */
    private void createFile()
    {
        // Removes any leftover file from the previous capture or crop first.
        if(mPhotoFile != null && mPhotoFile.exists())
        {
            mPhotoFile.delete();
        }
        // Cleared up front so mPhotoFile stays null whenever external storage is missing.
        mPhotoFile = null;
        if(Util.isSDcardExist())
        {
            File dir = new File(
                    Environment.getExternalStorageDirectory() + "/51shunfendche/tmp");
            if(!dir.exists())
            {
                dir.mkdirs();
            }
            mPhotoFileName = Util.getImgFileName();
            mPhotoFile = new File(dir, mPhotoFileName);
            // An existing file with the same name is deleted so the camera or the JPEG writer
            // starts from an empty target.
            if(mPhotoFile != null && mPhotoFile.exists())
            {
                mPhotoFile.delete();
            }
        }
    }

    /**
     * 上传文件
     */
    public void uploadFile()
    {
        // A saved crop is required; mCropPhotoFile is set by saveCropBitmapToSDcard and cleared
        // after a successful upload.
        if(mCropPhotoFile == null)
        {
            showToast("请先获取图片！");
        }
        else
        {
            String photoPath = mCropPhotoFile.getAbsolutePath();
            log("uploadFile : file size = " + mCropPhotoFile.length() + " byte");
            uploadHeadImgHttpRequest(photoPath);
        }
    }

    public void uploadHeadImgHttpRequest(String filePath)
    {
        String api = "/user/headphoto";
        log("uploadHeadImgHttpRequest : api = " + api + ", upfile = uploadedfile");
        // The request helper is created once and reused. If the service is not available yet, the
        // helper stays null, the error prompt is shown, and creation is tried again on the next
        // upload.
        if(mPersonInfoModifyHeadHttpRequest == null)
        {
            HttpRequestServiceOperate httpRequestServiceOperate = getHttpRequestServiceOperate();
            if(httpRequestServiceOperate != null)
            {
                mPersonInfoModifyHeadHttpRequest = new PersonInfoModifyHeadHttpRequest(mContext, getHttpRequestServiceOperate());
            }
        }
        if(mPersonInfoModifyHeadHttpRequest == null)
        {
            showToast(getString(R.string.ModifyheadError));
        }
        else if(mPersonInfoModifyHeadHttpRequest.sendHttpRequest(api, filePath))
        {
            // The progress dialog is shown only when sendHttpRequest reports that the request was
            // sent; onReceiveHttpRequestResponse closes it.
            showProgressDialog();
        }
        else
        {
            showToast(getString(R.string.ModifyheadError));
        }
    }

    @Override
    protected void onReceiveHttpRequestResponse(String httpTag, long time, String responseResult, Parcelable extendParam)
    {
        super.onReceiveHttpRequestResponse(httpTag, time, responseResult, extendParam);
        // Responses are matched by the "modifyhead" tag and by the helper's getTime, so only a
        // response whose time equals the helper's current value is handled.
        if("modifyhead".equals(httpTag) && mPersonInfoModifyHeadHttpRequest != null
                && time == mPersonInfoModifyHeadHttpRequest.getTime())
        {
            closeProgressDialog();
            // "HttpRequestConnectError" marks a failed connection rather than a server body, so it
            // is not parsed.
            if("HttpRequestConnectError".equals(responseResult))
            {
                showToast(getString(R.string.serverConnectError));
            }
            else
            {
                jsonUploadHeadImg(responseResult);
            }
        }
    }

    /**
     * Listener for HttpRequest objects tagged HTTP_REQUEST_TAG_UPLOAD_HEAD_IMG. It opens and
     * closes the progress dialog around the request and passes the response body to
     * jsonUploadHeadImg.
     */
    private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners()
    {
        @Override
        public void beforeHttpRequest(HttpRequest httpRequest, String requestTag)
        {
            log("beforeHttpRequest() ...");
            if(requestTag.equals(HTTP_REQUEST_TAG_UPLOAD_HEAD_IMG))
            {
                showProgressDialog();
            }
        }

        @Override
        public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse)
        {
            log("receiveResponse() ...");
            if(requestTag.equals(HTTP_REQUEST_TAG_UPLOAD_HEAD_IMG))
            {
                closeProgressDialog();
                jsonUploadHeadImg(resultResponse);
            }
        }

        // Errors for this tag close the dialog and show the upload failure prompt without parsing
        // anything.
        public void errorResponse(HttpRequest httpRequest, String requestTag)
        {
            log("errorResponse() ...");
            if(requestTag.equals(HTTP_REQUEST_TAG_UPLOAD_HEAD_IMG))
            {
                closeProgressDialog();
                showToast(getString(R.string.upload_fail_prompt));
            }
        }

    };

    private void jsonUploadHeadImg(String resultResponse)
    {
        try
        {
            // The body is JSON whose "data" field holds a JSON string, which is parsed a second
            // time to read "result".
            JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
            // checkServerResponse is given the failure prompt; the rest runs only when it returns
            // true.
            if(checkServerResponse(resultResponseJSONObject, mContext.getString(R.string.upload_fail_prompt), true))
            {
                String data = Util
                        .getStringFromJSONObject(resultResponseJSONObject, "data");
                String result = Util.getStringFromJSONObject(new JSONObject(data), "result");


                // Only a result of "101" takes the success branch, and any other value shows the
                // failure prompt. A body or data field that is not valid JSON falls into the
                // JSONException handler.
                if(result.equals("101"))
                {
                    showToast(getString(R.string.upload_success_prompt));
                    //上传成功，显示新头像并保存本地路径
                    mHeadImgIv.setImageBitmap(mPhoto);
                    // mHeadImgUrl is left unchanged, so the next onResume sees a different HeadImg
                    // and rebuilds the view from the local file path.
                    CommonSharedPreferences.setPreferenceString(mContext, "USERINFO",
                            "HeadImg", mCropPhotoFile.getAbsolutePath());
                    // Clearing the field hands the file over to the preference, so the next
                    // saveCropBitmapToSDcard does not delete it.
                    mCropPhotoFile = null;
                }
                else
                {
                    showToast(getString(R.string.upload_fail_prompt));
                }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            log(mContext.getString(R.string.serverResponseResult), e);
            showToast(getString(R.string.upload_fail_prompt));
        }
    }
}
