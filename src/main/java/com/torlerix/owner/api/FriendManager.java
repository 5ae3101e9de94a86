/*
 * Builds one HttpRequest per friend action against a fixed UrlConfig address, carrying the
 * friend's id and any extra fields. Each request is sent through BaseManager.setHttpRequst with
 * the caller's tag, so a shared listener can tell the replies apart. The inherited httpRequest
 * field is overwritten on every call, so it only ever names the latest request; earlier ones are
 * neither stopped nor tracked here. jsonFriendInfo is the static parser that turns one reply
 * object into a FriendInfo.
 */
package com.torlerix.owner.api;

import android.content.Context;

import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.UrlConfig;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friend requests. Each call replaces httpRequest and sends it with the caller's tag.
 */
public class FriendManager extends BaseManager {

    public FriendManager(Context context) {
        super(context);
    }

    /** 好友详细资料 */
    public void getFriendDetail(String friendId, String tag) {
        // Sends userid, whereas the add, delete, black list and memo calls send friendid.
        httpRequest = new HttpRequest(context, UrlConfig.URL_GET_FRIEND_DETAIL,
                new BasicNameValuePair("userid", friendId));
        setHttpRequst(httpRequest, tag);
    }

    /** 好友发布的路线 */
    public void getFriendPubroute(String friendId, int page, int count, String tag) {
        // Reuses the route list address, with userid choosing whose routes come back. page and
        // count are sent as decimal strings, e.g. page 2 and count 10 go out as 2 and 10.
        httpRequest = new HttpRequest(context, UrlConfig.URL_GET_ROUTE_LIST,
                new BasicNameValuePair("userid", friendId),
                new BasicNameValuePair("page", String.valueOf(page)),
                new BasicNameValuePair("count", String.valueOf(count)));
        setHttpRequst(httpRequest, tag);
    }

    /** 删除好友 */
    public void deleteFriend(String friendId, String tag) {
        httpRequest = new HttpRequest(context, UrlConfig.URL_DEL_FRIEND,
                new BasicNameValuePair("friendid", friendId));
        setHttpRequst(httpRequest, tag);
    }

    /** 添加好友 */
    public void addFrined(String friendId, String tag) {
        httpRequest = new HttpRequest(context, UrlConfig.URL_ADD_FRIEND,
                new BasicNameValuePair("friendid", friendId));
        setHttpRequst(httpRequest, tag);
    }

    /** 添加好友到黑名单 */
    public void pullFriendToBlack(String friendId, String tag) {
        httpRequest = new HttpRequest(context, UrlConfig.URL_ADD_FRIEND_BLACKLIST,
                new BasicNameValuePair("friendid", friendId));
        setHttpRequst(httpRequest, tag);
    }

    /** 从黑名单中移除好友 */
    public void cancelBlack(String friendId, String tag) {
        httpRequest = new HttpRequest(context, UrlConfig.URL_CANCEL_FRIEND_BLACKLIST,
                new BasicNameValuePair("friendid", friendId));
        setHttpRequst(httpRequest, tag);
    }

    /** 更改好友备注 */
    public void saveFriendMemo(String friendId, String memo, String tag) {
        httpRequest = new HttpRequest(context, UrlConfig.URL_SAVE_FRIEND_MEMO,
                new BasicNameValuePair("friendid", friendId),
                new BasicNameValuePair("remark", memo));
        setHttpRequst(httpRequest, tag);
    }

    /** 获取所有待验证信息 */
    public void getAllStayValidate(String tag) {
        httpRequest = new HttpRequest(context, UrlConfig.URL_GET_ALL_STAY_VALIDATE);
        setHttpRequst(httpRequest, tag);
    }

    /**
     * 好友验证. index comes back from httpRequest.getmTag() so the caller knows which row it was.
     */
    public void validateFriend(String friendId, String state, String tag, int index) {
        // state is sent as given, with no check of its value.
        httpRequest = new HttpRequest(context, UrlConfig.URL_VERIFY_FRIEND,
                new BasicNameValuePair("friendid", friendId),
                new BasicNameValuePair("state", state));
        // The index is boxed into an Integer so it can sit in the request's tag object. It is set
        // before setHttpRequst sends the request, so it is already attached when the reply is
        // handled.
        httpRequest.setmTag(Integer.valueOf(index));
        setHttpRequst(httpRequest, tag);
    }

    /** 黑名单: the friend list, whose entries carry the black flag. */
    public void getMyBlackListHttp(String tag) {
        httpRequest = new HttpRequest(context, UrlConfig.URL_GET_FRIEND_LIST);
        setHttpRequst(httpRequest, tag);
    }

    /**
     * One friend or user object of /friend/list or /user/profile. Null when it has no user_id.
     */
    public static FriendInfo jsonFriendInfo(JSONObject obj) throws JSONException {
        String userId = Util.getStringFromJSONObject(obj, "user_id");
        // Callers must handle null here: an object whose user_id is empty is not turned into a
        // FriendInfo.
        if (Util.isEmpty(userId)) {
            return null;
        }
        FriendInfo friendInfo = new FriendInfo();
        // The user id fills both id and friendId, so either can serve as the key.
        friendInfo.setId(userId);
        friendInfo.setFriendId(userId);
        // The friend name comes from remark, the same field saveFriendMemo sends; the nickname is
        // kept apart in nickName.
        friendInfo.setFriendName(Util.getStringFromJSONObject(obj, "remark"));
        friendInfo.setNickName(Util.getStringFromJSONObject(obj, "user_nickname"));
        friendInfo.setHeadImgUrl(Util.getStringFromJSONObject(obj, "user_face"));
        friendInfo.setPhone(Util.getStringFromJSONObject(obj, "user_phone"));
        // The three certification flags, is_friend and is_black are read as ints, while credit,
        // user_type and sortby stay strings.
        friendInfo.setCertedIdcard(Util.getIntFromJSONObject(obj, "user_certed_idcard"));
        friendInfo.setCertedCarId(Util.getIntFromJSONObject(obj, "user_certed_car"));
        friendInfo.setCertedDriving(Util.getIntFromJSONObject(obj, "user_certed_driving"));
        friendInfo.setCreditScore(Util.getStringFromJSONObject(obj, "credit"));
        friendInfo.setUserType(Util.getStringFromJSONObject(obj, "user_type"));
        friendInfo.setSortby(Util.getStringFromJSONObject(obj, "sortby"));
        friendInfo.setIsFriend(Util.getIntFromJSONObject(obj, "is_friend"));
        friendInfo.setBlack(Util.getIntFromJSONObject(obj, "is_black"));
        return friendInfo;
    }
}
