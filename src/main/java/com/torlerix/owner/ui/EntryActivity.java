/*
 * Routes the app launch. An empty stored USERINFO/Session leads to the intro animation on first
 * start or to login otherwise. A stored session makes sure GuardService is running before opening
 * MainActivity.
 */
package com.torlerix.owner.ui;

import android.app.Activity;
import android.os.Bundle;

import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.Util;

/**
 * 功能描述：程序入口，判断是否登录，跳转
 */
public class EntryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasTop(false);
        setIsResumeStartLocation(false);

        String session = CommonSharedPreferences.getPreferenceString(mContext,
                "USERINFO",
                "Session", "");

        if (Util.isEmpty(session))//未登录
        {
            toLogin();
        }
        else//已登录
        {
            if(Util.isServiceRunning(this,GuardService.class.getCanonicalName()))
            {
                transfer(MainActivity.class);
            }
            else
            {
                Util.startLoginService(mContext);
                transfer(MainActivity.class);
            }
        }
    }

    @Override
    public void transfer(Class<? extends Activity> toActivity) {
        super.transfer(toActivity);
        finish();
    }

    /**
     * 功能描述：未登录
     */
    public void toLogin()
    {
        if (Util.isAppFirstStart(mContext))//第一次开启为欢迎界面
        {
            // Records the first start so later launches without a session go straight to login.
            CommonSharedPreferences.setAppIsFirstStartAndVirsionCode(mContext);
            transfer(Open_Animation_Activity.class);
        }
        else
        {
            transfer(LoginActivity.class);
        }
    }
}
