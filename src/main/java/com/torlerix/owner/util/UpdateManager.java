/*
 * Checks a server for a newer build of the running app and, when one is found, takes the user
 * through download and install. checkUpdate runs hasUpdate on a worker thread, which posts
 * SHOW_DOWNLOAD_DIALOG to the shared UpdateHandler; the handler shows the notice dialog, whose
 * confirm button opens the progress dialog and starts downloadApkThread. That thread streams the
 * file to external storage and posts progress, finish or failure codes back to the handler, which
 * calls installApk only after checkUpdateResult has accepted the package. mApkURL, mFileName,
 * mSavePath and mPercent are written on worker threads and read later by the handler, so this call
 * order must hold.
 */
package com.torlerix.owner.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动更新管理类
 * 检查到新版本后弹出更新提示框,提示用户立即更新或者稍后更新、点击立即更新后显示下载对话框,开始下载更新
 * 新版本应用程序，下载完成并校验通过后安装应用程序
 * 点击下载对话框中的取消下载按钮后取消下载
 * 
 */

public class UpdateManager extends BaseClass{
	
	/** 自动更新使用的HTTP方法是否为POST. */
	private boolean mPost = true;
	
    /* 下载包安装路径 */
    private String mSavePath;
    
	/** 检查更新的URL。 */
	private String mUpdateUrl;
	
    /**
     * Download address of the newest server entry found by hasUpdate; downloadApkThread reads it,
     * so it stays unset until a check finds a newer version.
     */
    private String mApkURL;
    
    /**
     * File name from that same server entry, used both when saving into the download directory and
     * when installApk looks for the file.
     */
    private String mFileName;
    
    /**
     * Last computed download percentage. The download thread writes it and the handler reads it on
     * DOWNLOAD_PERCENT, so that message carries no payload of its own.
     */
    private int mPercent;
    
	/** 上下文. */
	private Context mContext;
	
    /* 是否取消更新 */
    private boolean mCancelUpdate = false;
    
	/** 是否已经取消下载更新检查. */
	private boolean mCancelGetConfigFile = true;
	
	/** 下载进度对话框. */
    private ProgressDialog mProgressDialog;
    
    /** 显示提示信息. */
    private Toast mToast;
    
    /** 
     * 处理更新检查、下载进度及提示的Handler
     */
    private UpdateHandler mHandler = new UpdateHandler();

    /**
     * User-visible texts for the notice dialog, the progress dialog and the failure toast.
     */
    private static final String SOFT_UPDATING = "正在更新";
    private static final String UPDATE_LATER = "稍后更新";
    private static final String UPDATE_TITLE = "软件更新";
    private static final String UPDATE_MESSAGE = "检测到新版本，立即更新吗？";
    private static final String UPDATE_CANCEL = "取消";
    private static final String DOWNLOAD_FAIL = "下载失败";
    private static final String DO_UPDATE = "更新";
 
	/**
	 * Message codes for mHandler; they must stay distinct because handleMessage dispatches on
	 * msg.what alone.
	 */
	private final int DOWNLOAD_PERCENT = 1;
	private final int DOWNLOAD_FINISH = 2;
	private final int SHOW_DOWNLOAD_DIALOG = 3;
	private final int MSG_DOWNLOAD_FAIL = 4;
    private final int MSG_DISP_TOAST = 5;
    
    /**
     * Only stores its arguments; a missing update URL is logged, not rejected.
     */
    public UpdateManager(Context context, String updateUrl) {
		mContext = context;
		mUpdateUrl = updateUrl;
        
		if(mUpdateUrl == null || mUpdateUrl.length() < 1)
		{
			Log.w("UpdateManager", "Update URL setting of preference is absent.");
		}
    }
    
    /** 
     * 检查是否需要更新。 使用新线程检查
     */
    public void checkUpdate() {
    	// 新线程检查更新
        new Thread(new Runnable(){
			@Override
			public void run() {
			    // Reset before the request; the check after hasUpdate returns reads this flag
			    // again before it posts the dialog message.
			    mCancelGetConfigFile = false;
				if (hasUpdate()) {
					if (!mCancelGetConfigFile)
					{
						// Posted rather than called, because the dialog must be built on the
						// handler's thread, not on this worker.
						mHandler.sendEmptyMessage(SHOW_DOWNLOAD_DIALOG);	
					}
				}
			}
        }).start();
    }
    
	/**
	 * 比较服务器返回的版本号与本地版本号。
	 * 
	 * @return 是否需要更新。
	 */
	private boolean hasUpdate()
	{
		// Stays false on every exception and on a rejected server response, so each failure path
		// reads as no update available.
		boolean checkResult = false;

		BaseHttpRequest httpRequest = new BaseHttpRequest();

		try
		{
			List<NameValuePair> params = stripNulls();
			
			// 通过服务器接口获得应用程序新版本信息。
			String result = null;
			// mPost starts true and is never reassigned in this class, so the POST branch is the
			// one taken.
			if (mPost) {
				result = httpRequest.doHttpPost(httpRequest.createHttpPost(mUpdateUrl, params));
			} else {
				result = httpRequest.doHttpRequest(httpRequest.createHttpGet(mUpdateUrl, params));
			}
			
			// A body that is not a JSON object throws JSONException, which is caught below and
			// yields no update.
			JSONObject resultJSONObject = new JSONObject(result);
			
            if (!Util.CheckServerResponse(resultJSONObject)) {
                return checkResult;
            }
			
			// 当前环境的客户端版本号
			int currentVersion = getVersionCode(mContext);

			// getJSONArray throws rather than returning null when data is missing or is not an
			// array, so that case also ends in the JSONException handler.
			JSONArray array = resultJSONObject.getJSONArray("data");
			if (null != array)
			{
				// 逐个检查返回的版本信息
				for (int index = 0; index < array.length(); index++) 
				{
					// Each entry newer than the highest version seen so far raises currentVersion,
					// so the URL and name kept come from the highest version. Example: installed
					// 5, entries 6, 8, 7 → 6 wins, then 8 wins, 7 does not, and the fields end up
					// from the 8 entry.
					JSONObject jsonObj = array.getJSONObject(index);
					boolean newer = false;
					
					// 后台服务器版本号
					if (jsonObj.has("VERSION"))
					{
						int versionCode = jsonObj.getInt("VERSION");
		                // 版本判断
		                if (versionCode > currentVersion) {
		                    checkResult = true;
		                    newer = true;
		                    currentVersion = versionCode;
		                }
					}
					
					// An entry without VERSION is never marked newer, so its URL and NAME are
					// ignored.
					if (newer)
					{
						// 保存URL
						if (jsonObj.has("URL"))
						{
							mApkURL = jsonObj.getString("URL");
						}
						// 保存文件名
						if (jsonObj.has("NAME"))
						{
							mFileName = jsonObj.getString("NAME");
						}
					}
				}
			}
		}
		catch (HttpException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return checkResult;
	}
	
	/**
	 * Reads the versionCode of this app's own installed package; looking up that package name is
	 * where the declared NameNotFoundException can come from.
	 */
	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		
		return packageInfo.versionCode;
	}
    
    /** 
     * 提示有更新版本时更新
     */
    private void showNoticeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(UPDATE_TITLE);
        builder.setMessage(UPDATE_MESSAGE);
        builder.setPositiveButton(DO_UPDATE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The notice dialog is dismissed first, then the progress dialog opens and the
                // download starts. The negative button below only dismisses and changes no state.
                showDownloadDialog();
            }
        });
        builder.setNegativeButton(UPDATE_LATER,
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
     * 显示下载对话框
     */
    private void showDownloadDialog(){
        // 进度条
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(SOFT_UPDATING);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setButton(UPDATE_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Sets the flag that the download loop tests after each chunk, so the thread stops
                // at its next loop check, not at once.
                mCancelUpdate = true;
            }
        });
        mProgressDialog.setOnKeyListener( new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean click = false;
				// Returning true consumes the back key, so the progress dialog stays open and a
				// hint toast points to the cancel button instead.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					click = true;
					
					final String toastStr = "取消下载，请点击对话框中的取消按钮！";
					Message msg = mHandler.obtainMessage();
					msg.obj = toastStr;
					msg.what = MSG_DISP_TOAST;
					mHandler.sendMessage(msg);
			    }
				return click;
			}
        });
        
        // The dialog is shown before the download thread starts because the handler writes
        // progress into mProgressDialog.
        mProgressDialog.show();
        // 下载文件
        downloadApk();
    }
    
    
    /** 
     * 下载apk文件 使用新线程
     */
    private void downloadApk(){
        // 启动新线程下载软件
        new downloadApkThread().start();
    }
    

	/**
	 * 检查更新下载是否正确， 检查手段：对比下载APK的包名和签名与当前应用程序的包名和签名
	 * @param apkFile 保存APK的文件
	 * @return 下载结果是否正确
	 */
    public boolean checkUpdateResult(File apkFile)
    {
    	boolean boo = false;
    	try
        {
    		PackageManager packageManager = mContext.getPackageManager();
    		String packageName = mContext.getPackageName();

    		// 下载文件的包信息及签名
    		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
    				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        	
    		// 当前应用程序的签名
    		PackageInfo installedInfo = packageManager.getPackageInfo(
    				packageName, PackageManager.GET_SIGNATURES);

        	// Accepted only if the archive parses, has this app's package name and has a non-empty
        	// signature array equal to the installed one element by element and in the same order.
        	if (archiveInfo != null
        			&& packageName.equals(archiveInfo.packageName)
        			&& archiveInfo.signatures != null
        			&& archiveInfo.signatures.length > 0
        			&& installedInfo.signatures != null
        			&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures))
        	{
        		boo = true;
        	}
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }
    	return boo;
    }
    
    /** 
     * 安装APK文件 
     */
    public void installApk(){
        // Depends on mSavePath set by the download thread and on mFileName set by hasUpdate; if
        // the file is absent the call returns without doing anything.
        File apkfile = new File(mSavePath, mFileName);
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), 
                "application/vnd.android.package-archive");
        // Hands the file to the system installer as an ACTION_VIEW with the APK MIME type;
        // installation then happens in that activity.
        mContext.startActivity(i);
    }
    
    
    public void stopUpdateManager() {

    }

    /**
     * 处理更新相关消息的Handler
     *
     */
    class UpdateHandler extends Handler {
        /**
         * The Handler is created at field initialization, so it binds to the Looper of the thread
         * that constructs UpdateManager; dialogs and toasts shown here run on that thread.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_PERCENT: {
                	if(mProgressDialog != null)
                	{
                		mProgressDialog.setProgress(mPercent);
                	}
                    break;
                }
                case DOWNLOAD_FINISH: {
                    installApk();
                    break;
                }
                case SHOW_DOWNLOAD_DIALOG: {
                    showNoticeDialog();
                    break;
                }
            	case MSG_DOWNLOAD_FAIL: {
                    // One Toast instance is reused, so a new message replaces the text already
                    // shown instead of stacking a second toast.
                    if (mToast == null){
                        mToast = Toast.makeText(mContext, DOWNLOAD_FAIL, Toast.LENGTH_SHORT);
                    } else {
                    	mToast.setText(DOWNLOAD_FAIL);
                    }
                    
                    mToast.show();
            		break;
            	}
            	case MSG_DISP_TOAST:{
                    String toastStr = (String)msg.obj;
                    if (mToast == null){
                        mToast = Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT);
                    } else {
                    	mToast.setText(toastStr);
                    }
                    
                    mToast.show();
            		break;
            	}
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * 下载APK的线程类
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // 判断SD卡是否已挂载
                String storageState = Environment.getExternalStorageState();
                // Without mounted external storage nothing is downloaded and no message is posted;
                // the progress dialog is still cancelled at the end.
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                	String sdpath = Environment.getExternalStorageDirectory() + "/";
                	mSavePath = sdpath + "download";
                    URL url = new URL(mApkURL);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int contentLength = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, mFileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte[] buf = new byte[1024];
                    // 写入到文件中
                    do {
                        int numread = is.read(buf);
                        // Percent example: once 1024000 bytes have been read of a 2048000-byte
                        // file, count / contentLength is 0.5, which gives 50.
                        count += numread;
                        // 计算进度条位置
                        mPercent = (int) (((float) count / contentLength) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOAD_PERCENT);
                        // A read of zero or less marks the end of the stream. The file is then
                        // verified before install; on a mismatch the streams are closed and a
                        // failure toast is posted.
                        if (numread <= 0) {
                            // 下载完成
                            if (checkUpdateResult(apkFile)) {
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            } else {
                                fos.close();
                                is.close();
                            	mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                            }
                            break;
                        }
                        // Written only after the end check, so a non-positive read count is never
                        // passed to write.
                        fos.write(buf, 0, numread);
                    } while (!mCancelUpdate);
                    // 点击取消就停止下载.
                    fos.close();
                    is.close();
                }
            } 
            catch (IOException e) {
                e.printStackTrace();
            	mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
            }
            // Reached on every exit from the thread, including cancel, failure and unmounted
            // storage, and it closes the progress dialog.
            mProgressDialog.cancel();
        }
    }
    
    /**
     * 自动更新HTTP请求中添加的公共参数。
     * 
     * @return 所有共通的nameValuePrairs参数
     */
    private List<NameValuePair> stripNulls()
    {
        // Builds the parameters shared by update requests: a fixed client name and version, plus
        // the current time in milliseconds as api_date, so each request carries a fresh timestamp.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        String apiDate = "" + System.currentTimeMillis();
        String apiKeyMd5 = null;
        
        params.add(new BasicNameValuePair("client_name", "android"));
        params.add(new BasicNameValuePair("client_version", "1"));
        params.add(new BasicNameValuePair("api_date",apiDate));
        params.add(new BasicNameValuePair("api_key",apiKeyMd5));
        String userSession = null;
        params.add(new BasicNameValuePair("user_session",userSession));
        
        return params;
    }
}
