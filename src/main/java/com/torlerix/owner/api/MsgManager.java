package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.util.HttpRequest;

public class MsgManager extends BaseManager {

    public MsgManager(Context context) {
        super(context);
    }

    /**
     * 邀请私密界面
     */
    public void getFriendAuthHttp(String tag) {
        String api = "/message/friend";
        httpRequest = new HttpRequest(context, api);
        setHttpRequst(httpRequest, tag);
    }

    private HttpRequest mUnRequest;

    /**
     * 获取未读消息数
     */
    public void getUnReadMsgCount(String tag) {
        String api = "/message/unread";
        mUnRequest = new HttpRequest(context, api);
        setHttpRequst(mUnRequest, tag);
    }

    private HttpRequest mUnReadOrderHttp;

    /**
     * 获取司机未读消息接口
     */
    public void getOrderUnRead(String tag) {
        String api = "/order/driverunread";
        mUnReadOrderHttp = new HttpRequest(context, api);
        setHttpRequst(mUnReadOrderHttp, tag);
    }

}
