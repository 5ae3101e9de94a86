/*
 * Holds the endpoint strings for the app's network calls: a base domain, relative API paths
 * grouped by feature (account, chat and messages, friends, routes, orders, cars, identity checks,
 * feedback), an absolute terms page and a push broker host. Most values start with a slash and
 * carry no host, so a base such as URL_DOMAIN has to go in front of them before use. All values
 * are compile-time constants, so code that uses them takes a changed value only after it is
 * recompiled.
 */
package com.torlerix.owner.util;

/** App所有URL定义类 */
public class UrlConfig {
	// 域名定义
	public static final String URL_DOMAIN = "http://api.rideshare.example";
    
    // 注册用户登录
    public static final String URL_LOGIN = "/user/login";	         	   // 用户登录API
    
    // 注册
    public static final String URL_REGISTER = "/user/regist";              // 注册用户

    // 获取手机验证码
    public static final String URL_SEND_AUTH_CODE = "/sms/send";           // 发送验证码

    // 校验手机验证码
    public static final String URL_VERIFY_AUTH_CODE = "/sms/check";       // 校验验证码
    
    // 找回密码
    public static final String URL_RETRIEVE_PWD = "/user/refreshpwd";       //找回密码
    
	//修改昵称
	public static final String URL_MODIFY_NICKNAEM ="/user/upnickname";
	
    // 上传头像
    public static final String URL_UPLOAD_HEAD_IMG="/user/headphoto";
    
    // 修改密码
    public static final String URL_UPDATE_LOGINPASS="/user/uppwd";
    // 隐私设置
    public static final String URL_PRIVACY_SEETING="/user/config";
    
    //阅读服务条款
    public static final String URL_TREATY = "http://www.rideshare.example/user/protocol";
    
    //礼物列表
    public static final String URL_GET_MY_GIFT_LIST = "/gift/list";
    // 好友验证
    public static final String URL_VERIFY_FRIEND = "/friend/verify"; 
    
    //地图搜人
    public static final String URL_GET_USER_LOCATION  = "/user/point";
    
    //聊天
    public static final String URL_SEND_MSG = "/chat/send";                //发送消息
    /**
     * Chat history with a single contact. The /chat/ paths serve message content, while the
     * /message/ paths serve lists, counts and verification notices.
     */
    public static final String URL_GET_CHAT_MSG = "/chat/list";            //获取与某个联系人的聊天区
    public static final String URL_GET_MESSAGE_LAST = "/message/last";     //获取列表
    public static final String URL_GET_UNREAD_COUNT = "/message/unread";   //未读条数
    /**
     * Same path as URL_GET_ALL_STAY_VALIDATE, so two names lead to one endpoint; changing one
     * string without the other splits them.
     */
    public static final String URL_GET_FRIEND_AUTH = "/message/friend";   //拉取好友验证消息
    public static final String URL_GET_UNREAD_MSG = "/chat/unread";   //获取未读消息
    public static final String URL_OFFLINE_MSG = "/chat/offline";   //离线消息

    public static final String URL_GET_MSG_SENDER_LIST = "/chat/last";   //拉取消息列表

    public static final String URL_GET_ALL_STAY_VALIDATE = "/message/friend";   //获取所有待验证信息

    // 好友
    public static final String URL_GET_FRIEND_DETAIL = "/user/profile"; // 好友详细资料
    /**
     * Unlike the other friend paths this one ends in a slash, so any segment appended to it lands
     * right after that slash.
     */
    public static final String URL_GET_FRIEND_SEARCH = "/friend/"; // 好友查找
    public static final String URL_GET_FRIEND_LIST = "/friend/list";       // 好友列表
    public static final String URL_DEL_FRIEND = "/friend/delete";             // 删除好友
    public static final String URL_ADD_FRIEND = "/friend/add";                // 添加好友
    public static final String URL_SAVE_FRIEND_MEMO = "/friend/upremark";     // 更改好友备注
    public static final String URL_ADD_FRIEND_BLACKLIST = "/friend/black";     // 添加好友到黑名单
    public static final String URL_CANCEL_FRIEND_BLACKLIST = "/friend/delblack"; // 从黑名单中移除好友

    
    //MQTT服务器地址
    public static final String MQTT_BROKER_HOST_DOMAIN = "push.rideshare.example";
    
    //获取发单用户路线搜索
    public static final String URL_SEARCH_ROUTE = "/lislave/search"; // 路线搜索

    //车主发布路线
    public static final String URL_GET_PASSENGER_AD="/lislave/search";
    /**
     * Publishing and managing routes live under /line/, while the searches and detail lookups
     * around them use /lislave/.
     */
    public static final String URL_PUBLISH_ROUTE = "/line/addline";          // 发布路线
    public static final String URL_ROUTE_AD_DETAIL="/lislave/detail"; //搭乘细节
    public static final String URL_ROUTE_UPDATE_PUBLISH_ROUTE="/line/modify"; //修改路线
    public static final String URL_ROUTE_CAN_ACCEPT="/line/book"; //接收发送广告
    public static final String URL_ROUTE_SET_COMMON="/line/setcommon"; //设置常用路线
    public static final String URL_ROUTE_GET_COMMON_LIST="/line/common"; //获取常用路线列表
    public static final String URL_ROUTE_GET_STOP_LIST="/line/stop"; //停发路线列表
    public static final String URL_ROUTE_CANCEL="/line/cancel"; //取消路线
    public static final String URL_ROUTE_LOCK="/line/lock"; //锁定车位
    /**
     * The path is sent exactly as written here, so it must match the server route character for
     * character.
     */
    public static final String URL_ROUTE_PAUSE="/line/pasue"; //暂停
    /**
     * These order actions sit under /order/ even though their names carry ROUTE; the constant name
     * has no effect on the request.
     */
    public static final String URL_ROUTE_CAR_POOLING_CONFIRM = "/order/confirm"; //拼车确认
    public static final String URL_ROUTE_ORDER_AGREE_OR_REFUSE = "/order/send"; // 车主处理订单：发车、拒绝
    public static final String URL_ROUTE_ORDER_MODIFY_GOLD = "/order/modify"; //车主修改订单金额
    public static final String URL_ROUTE_ORDER_REFUND_DEAL = "/order/handle"; // 车主处理退款申请
    /**
     * The constant name and the path differ in wording; its comment says it posts the owner's
     * progress to route points under /reached/.
     */
    public static final String URL_NO_ARRIVE = "/reached/add"; // 车主更新到达拼单路线坐标点
    
    public static final String URL_SEND_ROUTE_INVITE="/message/invite"; //发送拼车

    //订单评价
    public static final String URL_ORDER_EVALUATE = "/order/appraise"; //评价

    /**
     * Lists the routes published by the current user, which is separate from /line/list below that
     * returns all owners' routes.
     */
    public static final String URL_GET_ROUTE_LIST = "/line/publish"; //获取我所发布的路线

    // 车辆
    public static final String URL_GET_MY_CAR_LIST = "/car/mycars"; // 我的车列表
    /**
     * Car management follows the same /car/ prefix with separate add, edit and delete paths.
     */
    public static final String URL_ADD_CAR = "/car/add"; // 添加车辆
    public static final String URL_UPDATE_CAR = "/car/edit"; // 更新车辆
    public static final String URL_DELETE_CAR = "/car/delete"; // 删除车辆

    //实名认证
    public static final String URL_ADD_IDENTITY_AUTH = "/user/certid"; //身份证认证
    /**
     * Each identity check has a first-submission path and an up-prefixed modification path, for
     * both the ID card and the driving licence.
     */
    public static final String URL_MODIFY_IDENTITY_AUTH = "/user/upcertid"; //修改身份证认证
    public static final String URL_ADD_DRIVING_LICENSE_AUTH = "/user/certlicense"; //驾驶证认证
    public static final String URL_MODIFY_DRIVING_LICENSE_AUTH = "/user/upcertlicense"; //修改驾驶证认证
    public static final String URL_GET_AUTH_INFO = "/user/certinfo"; //获取待审核资料

    //晃一晃
    public static final String URL_SHAKE_SEND_LOCATION = "/order/shake";       // 晃一晃搜索同摇车主 发送位置
    
    //修改手机号
    public static final String URL_MODIFY_PHONE_NUMBER = "/user/upphone";       // 修改手机号
    
    //路线订单
    public static final String URL_GET_ROUTE_DETAIL = "/line/detail";  //路线详情

    //车主路线与广告搜索
    public static final String URL_GET_ALLOWNER_ROUTE = "/line/list";                //获取路线列表
    
    //我的订单
    public static final String URL_GET_ORDER_LIST = "/order/his";                                // 历史订单
    /**
     * Unread orders for the driver side, next to the general order history path above.
     */
    public static final String URL_GET_ORDER_UNREAD = "/order/driverunread";                    // 未读订单

    public static final String URL_GET_AGREE_ORDER_INFO="/order/ckinfo";
    
    //订单详情
    public static final String URL_GET_ORDER_DETAIL = "/order/detail";

    // 意见与反馈
    public static final String URL_EVALUATION_SERVICE = "/complain/addservice";
}
