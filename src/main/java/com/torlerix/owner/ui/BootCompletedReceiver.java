/*
 * On the boot-completed broadcast, starts the login service when a non-empty "Session" is stored
 * under "USERINFO" and GuardService is not running.
 */
package com.torlerix.owner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.Util;

/**
 * 接收开机完成广播，已登录时启动登录服务
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	
	static final String ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (intent.getAction().equals(ACTION)) 
		{
			String session = CommonSharedPreferences.getPreferenceString(
					context, "USERINFO", "Session", "");
			
			if (!Util.isEmpty(session))
			{
				// Checking GuardService first skips the start when it is already running.
				if (!Util.isServiceRunning(context,
						GuardService.class.getCanonicalName()))
					Util.startLoginService(context);
			}
		}
	}

}
