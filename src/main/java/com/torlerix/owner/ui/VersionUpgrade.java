/*
 * Asks the user to confirm an update, then downloads a package from a fixed url on a background
 * thread while a non-cancellable horizontal progress dialog is shown.
 * DownLoadManager.getFileFromServer receives the dialog and returns the file. The thread reports
 * DOWN_OK or DOWN_ERROR to a Handler, which dismisses the dialog and either launches the package
 * installer on the file or shows a failure toast.
 */
package com.torlerix.owner.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

/**
 * @func 版本升级
 */
public class VersionUpgrade {
	private Context mContext;
	private ProgressDialog pd; 
    /**
     * Message codes sent from the download thread to the handler.
     */
    private final int DOWN_ERROR = 0;
    private final int DOWN_OK = 1;
    /**
     * Written by the download thread and read by the handler after DOWN_OK; if it is still null
     * there, the handler shows the failure toast instead of installing.
     */
    private File file = null;
    private String url = "http://www.vendor.example/download/driver";
    private DownLoadManager mDownLoadManager;
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case DOWN_OK:
                pd.dismiss();  
                if(file != null){
                    installApk(file);
                }else{
                	Toast.makeText(mContext, "下载失败，请重新下载", Toast.LENGTH_LONG).show();
                }
                break;
            case DOWN_ERROR:
                pd.dismiss();
                Toast.makeText(mContext, "下载失败，请重新下载", Toast.LENGTH_LONG).show();
                break;
            }
        }

    };
	public VersionUpgrade(Context context){
		mContext = context;
	}
	
	public void GetVersionUpgrade(){
		AlertDialog.Builder alert=new AlertDialog.Builder(mContext);   
        alert.setTitle("发现新版本")  
                .setMessage("确定要更新到最新版本吗？")  
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  
                    	downLoadApk();
                    }  
                }).setNegativeButton("取消",  
                    new DialogInterface.OnClickListener() {  
  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                            dialog.dismiss();  
  
                        }  
                    });  
        alert.create().show();
	}
	
	private void downLoadApk(){
		//去下载，显示条形对话框
	    pd = new ProgressDialog(mContext);  
	    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
	    // The user cannot dismiss the dialog, so only the handler closes it, and every path of the
	    // thread sends a message.
	    pd.setCancelable(false);
	    pd.setCanceledOnTouchOutside(false);
	    pd.setMessage("正在下载请稍候");  
	    pd.show(); 
	    
	    new Thread() {  
            @Override  
            public void run() {  
                try {  
                    // Any exception from creating the manager or downloading becomes DOWN_ERROR.
                    mDownLoadManager = new DownLoadManager();
                    file = mDownLoadManager.getFileFromServer(url, pd);  
                    //下载成功，即可以更新  
                    Message msg = new Message();  
                    msg.what = DOWN_OK;  
                    handler.sendMessage(msg);  
                } catch (Exception e) {  
                    Message msg = new Message();  
                    msg.what = DOWN_ERROR;  
                    handler.sendMessage(msg);  
                    e.printStackTrace();  
                }  
            }  
        }.start();  
	}
	
	/** 
     * 安装程序 
     * @param file 
     */  
    protected void installApk(File file) {  
        Intent intent = new Intent();  
        //执行动作  
        intent.setAction(Intent.ACTION_VIEW);  
        //执行的数据类型  
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
        mContext.startActivity(intent);  
    }
    
}
