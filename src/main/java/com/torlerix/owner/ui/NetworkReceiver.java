/*
 * Bridges system connectivity changes to GuardService by checking ConnectivityManager's active
 * network and the static GuardService.mInstance, then acting on that service's MQTT client helper.
 */
package com.torlerix.owner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reacts to connectivity broadcasts and does nothing while no network is active or GuardService
 * is not running.
 */
public class NetworkReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        // 有可用网络时启动MQTT客户端，已启动则重置重连延时
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is the no-network
        // case.
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        if(net != null && GuardService.mInstance != null)
        {
            // The static instance is held in a local so every check below works on the same
            // object.
            GuardService guardService = GuardService.mInstance;
            if(guardService.GetMqttClientUtil() == null)
            {
                guardService.startMqttClient();
            }
            else
            {
                guardService.GetMqttClientUtil().resetReConnectDelayMillis();
            }
        }
    }
}
