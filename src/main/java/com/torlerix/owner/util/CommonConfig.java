/*
 * Shared constants for the app's owner side, read statically by other classes: the local storage
 * folders, server reply codes, keys for values passed between screens, broadcast action names,
 * activity request codes, HTTP request tags, numeric state codes grouped in three nested classes,
 * and SQLite table and column names. The class holds no mutable state and no methods, so nothing
 * here needs to be called in any order. Every field is a static final primitive or String set from
 * a constant expression, so the compiler copies its value into each class that uses it; change a
 * value and recompile every user, not just this class.
 */
package com.torlerix.owner.util;

/**
 * All members are public static final fields or nested classes of the same kind, so callers refer
 * to them as CommonConfig.NAME and never need an instance.
 */
public class CommonConfig {
	// ==============================常量==============================
	// 调试模式
	public static final boolean DEBUG = true;

	// 本地存储文件夹
	public static final String SDCARD_FOLDER = "/51shunfendche";
	// 本地存储文件夹--缩图
	public static final String SDCARD_FOLDER_TMP = SDCARD_FOLDER + "/tmp";
	// 本地存储文件夹--头像缓存
	public static final String SDCARD_FOLDER_IMG = SDCARD_FOLDER + "/img";
	// 本地存储文件夹--语音
	public static final String SDCARD_FOLDER_VOICE = SDCARD_FOLDER + "/voice";

	// MQTT 主题前缀
	public static final String MQTT_TOPIC_PREFIX = "51shun";

	// 服务器返回提示编码：成功
	public static final String SERVER_RESPONSE_CODE_SUCCESS = "C0000";
	// 服务器返回提示编码：失败
	public static final String SERVER_RESPONSE_CODE_FAIL = "C9999";
	// 服务器返回提示： 重新反应
	public static final String SERVER_RESPONSE_REMOUNT = "C8888";

	// 控件状态：正常
	public static final String SERVER_RESPONSE_STATE_NORMAL = "S00";
	// 控件状态：需要更新
	public static final String SERVER_RESPONSE_STATE_NEED_UPGRADE = "S11";
	// 控件状态：版本过低
	public static final String SERVER_RESPONSE_STATE_VERSON_LOW = "S99";

	// 界面传值 Key
	public static final String INTENT_DATA_HTTP_REQUEST_TAG = "HttpRequestTag";
	/**
	 * These keys name values carried with a request between screens, next to the tag key above.
	 * The receiver finds a value only by this exact, case-sensitive string, so both sides should
	 * use the constant rather than a typed literal.
	 */
	public static final String INTENT_DATA_HTTP_REQUEST_TIME = "HttpRequestTime";
	public static final String INTENT_DATA_START_ACTIVITY_FLAG = "StartActivityFlag";
	public static final String INTENT_DATA_HTTP_REQUEST_RESPONSE = "HttpRequestResponse";
	public static final String INTENT_DATA_HTTP_REQUEST_EXTEND_PARAM = "HttpRequestExtendParam";
	
	/**
	 * The single friend and the friend list use different keys, so both can travel in the same set
	 * of extras without one replacing the other.
	 */
	public static final String INTENT_DATA_FRIENDINFO = "FriendInfo";
	public static final String INTENT_DATA_FRIENDINFO_LIST = "FriendInfoList";
	/**
	 * The name AdditionInt stands as written; the key holds whatever the sender puts under it, and
	 * this class puts no rule on the value.
	 */
	public static final String INTENT_DATA_ADDITIONG_INT = "AdditionInt";
	/**
	 * The key "bitmap" differs from "BitmapPath" further down in both case and length, so an image
	 * and a file path can be passed together.
	 */
	public static final String INTENT_DATA_BITMAP = "bitmap";
	
	/**
	 * The values "index" and "type" are very generic. Any other value put under the same literal
	 * in the same set of extras would overwrite them, since a key maps to one value only.
	 */
	public static final String INTENT_DATA_FRIEND_INDEX = "index";
	public static final String INTENT_DATA_FRIEND_NAME = "friendName";
	public static final String INTENT_DATA_FRIEND_ID = "friendId";
	public static final String INTENT_DATA_FRIEND_CHANGE_TYPE = "type";
	/**
	 * Friend id and user id use different strings, "friendId" and "UserId", so one screen can
	 * receive both.
	 */
	public static final String INTENT_DATA_USER_ID = "UserId";
	public static final String INTENT_DATA_TITLE = "Title";
	public static final String INTENT_DATA_TITLE_RIGHT_BTN_TEXT = "TitleRightBtnText";
	public static final String INTENT_DATA_AUTH_CODE = "AuthCode";
	public static final String INTENT_DATA_ADDRESS = "Address";
	public static final String INTENT_DATA_BITMAP_PATH = "BitmapPath";
	/**
	 * The key string is spelled exactly as shown. A receiver that retypes it by hand with other
	 * letters would get nothing back, so reference this constant on both sides.
	 */
	public static final String INTENT_DATA_LOGIN_PWD = "LoginPasswrod";
	/**
	 * The value "intentMsgData" follows none of the other key patterns, which makes a clash with
	 * the other keys here unlikely.
	 */
	public static final String INTENT_DATA_MESSAGE = "intentMsgData";
	/**
	 * Identity and driving auth record ids each have their own key, so a screen can hold both
	 * records at once.
	 */
	public static final String INTENT_DATA_IDENTITY_AUTH_RECORD_ID = "IdentityAuthRecordId";
	public static final String INTENT_DATA_DRIVING_AUTH_RECORD_ID = "DrivingAuthRecordId";
	public static final String INTENT_DATA_CHAT_MSG_ID = "ChatMsgId";
	/**
	 * "CarChangeType" is separate from the friend key "type", so a car change and a friend change
	 * can be flagged in the same extras.
	 */
	public static final String INTENT_DATA_CAR_INFO = "CarInfo";
	public static final String INTENT_DATA_CAR_INDEX = "CarIndex";
	public static final String INTENT_DATA_CAR_CHANGE_TYPE = "CarChangeType";
	/**
	 * The route keys "RouteList", "RouteIndex", "Route" and "routeOrder" differ in case and
	 * wording. Key lookup is exact, so "routeOrder" and a value such as "RouteOrder" would count
	 * as two different keys.
	 */
	public static final String INTENT_DATA_ROUTE_LIST = "RouteList";
	public static final String INTENT_DATA_ROUTE_INDEX = "RouteIndex";
	public static final String INTENT_DATA_ROUTE = "Route";
	public static final String INTENT_DATA_ROUTE_ORDER = "routeOrder";
	/**
	 * These two constants and the one at RouteOrderInfo begin with INTENT_DATE_ instead of
	 * INTENT_DATA_. Their strings are still keys like the others, so a search for INTENT_DATA_
	 * alone will miss them.
	 */
	public static final String INTENT_DATE_PASSENGER_ROUTE = "passengerRoute";
	public static final String INTENT_DATE_ROUTE_STATE = "routeState";
	public static final String INTENT_DATA_ROUTE_ORDER_CLASSIFY = "RouteOrderClassify";
	/**
	 * "lineid" is all lower case, unlike "OrderId" just below, so copy it exactly.
	 */
	public static final String INTENT_DATA_ROUTE_LINEID = "lineid"; 
	public static final String INTENT_DATA_ROUTE_ORDER_ID = "OrderId";
	public static final String INTENT_DATA_ROUTE_ORDER_INDEX = "OrderIndex";
	public static final String INTENT_DATE_ROUTE_ORDER_INFO = "RouteOrderInfo";
	public static final String INTENT_DATA_ROUTE_AGREE_ORDER_INFO_LIST = "RouteAgreeOrderInfoList";
	public static final String INTENT_DATA_ROUTE_PASS_INFO_LIST = "RoutePassInfoList";
	public static final String INTENT_DATA_ROUTE_PASS_INFO = "RoutePassInfo";
	/**
	 * Latitude and longitude use separate keys, so one point needs two values put and read under
	 * these two names.
	 */
	public static final String INTENT_DATA_PHONE_NUMBER = "phoneNumber";
	public static final String INTENT_DATA_LATITUDE = "latitude";
	public static final String INTENT_DATA_LONGITUDE = "longitude";
    // Activity跳转类型
    public static final String ACTIVITY_ACTION_TYPE_KEY = "ActivityActionType";
    // Activity跳转类型 路线邀请
    public static final String ACTIVITY_ACTION_ROUTE_INVITE = "RouteInvite";
    // Activity跳转类型 路线详情
    public static final String ACTIVITY_ACTION_ROUTE_ROUTE_DETAIL = "RouteDetail";
    
    // 广播消息
    // 广播消息 未读消息
    public static final String BROADCAST_ACTION_UNREAD_MSG = "MARIANA_OWNER_UNREAD_MSG_BROADCAST";
    // 广播消息 http请求结果返回
    public static final String BROADCAST_ACTION_HTTP_REQUEST_RESULT = "MARIANA_OWNER_HTTP_REQUEST_RESULT_BROADCAST";
    // 广播消息 聊天信息改变
    public static final String BROADCAST_ACTION_CHAT_MSG = "MARIANA_OWNER_CAHT_MSG_BROADCAST";
    // 广播消息 注册好友
    public static final String BROADCAST_ACTION_REGISTER_FRIEND = "MARIANA_OWNER_REGISTER_FRIEND_BROADCAST";
    // 广播消息 删除好友
    public static final String BROADCAST_ACTION_DELETE_FRIEND = "MARIANA_OWNER_DELETE_FRIEND_BROADCAST";
    // 广播消息 对话列表改变
    public static final String BROADCAST_ACTION_INTERLOCUTOR_DB_CHANGE = "MARIANA_OWNER_INTERLOCUTOR_DB_CHANGE_BROADCAST";

    // 请求码 注册好友
    public static final int ACTIVITY_REQUESTCODE_ADDFRIEND = 0x12;
    // 请求码 好友列表跳转
    public static final int ACTIVITY_REQUESTCODE_FRIENDLIST = 0x11;
    // 请求码 更新备注（是否删除用户）
    public static final int ACTIVITY_REQUESTCODE_UPDATEMEMO = 0x10;
  //请求码 黑名单列表
    public static final int ACTIVITY_REQUESTCODE_BLACKFRIENDLIST = 0x19;
    // 请求码 路线详细信息
    public static final int ACTIVITY_REQUESTCODE_ROUTE_DETAIL = 0x13;
    // 请求码 路线订单详情
    public static final int ACTIVITY_REQUESTCODE_ROUTE_ORDER_DETAIL = 0x14;
    // 请求码 密码验证
    public static final int ACTIVITY_REQUESTCODE_ROUTE_CAR_POOLING_CONFIRM = 0x15;
    // 请求码 路线评价详情
    public static final int ACTIVITY_REQUESTCODE_ROUTE_EVALUATE_DETAIL = 0x16;
    // 请求码 订单详情
    public static final int ACTIVITY_REQUESTCODE_ROUTE_ORDRE_DETAIL = 0x17;
    // 请求码 订单服务评价
    public static final int ACTIVITY_REQUESTCODE_ROUTE_ORDRE_EVALUATION_SERVICE = 0x18;

	// 数据请求 标签
	public static final String HTTP_REQUEST_TAG_GET_COLLECTION_LIST = "getCollectionList";
	/**
	 * Each HTTP request tag marks one kind of server call. Every value in this block is distinct,
	 * so code that branches on a tag can tell any two requests apart; a new tag must not reuse an
	 * existing string, or two requests would become indistinguishable.
	 */
	public static final String HTTP_REQUEST_TAG_GET_COMMON_LIST = "getCommonList";
	public static final String HTTP_REQUEST_TAG_ADD_FRIEND = "addFriend";
	public static final String HTTP_REQUEST_TAG_CACEL_BLACKLIST = "cacelFriendBlack";
	public static final String HTTP_REQUEST_TAG_ADD_FRIEND_BLACKLIST = "pullFriendToBlack";
	public static final String HTTP_REQUEST_TAG_GET_BLACK_LIST = "getBlackList";
	public static final String HTTP_REQUEST_TAG_DEL_FRIEND = "deleteFriend";
	public static final String HTTP_REQUEST_TAG_GET_FRIEND_DETAIL = "getFriendDetail";
	public static final String HTTP_REQUEST_TAG_SAVE_FRIEND_MEMO = "saveFriendMemo";
	public static final String HTTP_REQUEST_TAG_FRIEND_AUTH = "getFriendAuth";
	public static final String HTTP_REQUEST_TAG_GET_VERIFY_PASS = "verifyPass";
	public static final String HTTP_REQUEST_TAG_UPDATE_LOGINPASS = "updateLoginPass";
	/**
	 * The order and route detail tags use the strings as written, so code matching a tag must use
	 * these constants and not a corrected spelling.
	 */
	public static final String HTTP_REQUEST_TAG_GET_ORDER_DETAIL = "getOrderDtail";
	public static final String HTTP_REQUEST_TAG_GET_ROUTE_DETAIL = "getRouteDtail";
	public static final String HTTP_REQUEST_TAG_UPDATE_ROUTE = "updateRoute";
	public static final String HTTP_REQUEST_TAG_PRIVACY_SETTING = "privacySetting";
	public static final String HTTP_REQUEST_TAG_GET_OWNER_ROUTE_LIST = "getOwnerrouteList";
	/**
	 * canAccept and cancelAccept differ only in one short run of letters. Match them with equals
	 * on the constant, as a loose prefix or contains test on "ca" would hit both.
	 */
	public static final String HTTP_REQUEST_TAG_CAN_ACCEPT = "canAccept";
	public static final String HTTP_REQUEST_TAG_CANCEL_ACCEPT = "cancelAccept";
	public static final String HTTP_REQUEST_TAG_SET_COMMON_ROUTE = "setCommonRoute";
	public static final String HTTP_REQUEST_TAG_ORDER_UNREAD = "orderUnread";
	public static final String HTTP_REQUEST_TAG_PAUSE_ROUTE = "pauseRoute";
	public static final String HTTP_REQUEST_TAG_CANCEL_ROUTE = "cancelRoute";
	public static final String HTTP_REQUEST_TAG_SHARE_ROUTE = "shareRoute";
	public static final String HTTP_REQUEST_TAG_GET_MY_ROUTE_LIST = "getMyRouteList";
	/**
	 * The constant's name and its string differ; the server-side tag value is "scanRoute".
	 */
	public static final String HTTP_REQUEST_TAG_SCAN_REOUTE_LIST = "scanRoute";
	public static final String HTTP_REQUEST_TAG_LOCK_ROUTE = "lockRoute";
	public static final String HTTP_REQUEST_TAG_GET_ALL_STATY_VALIDATE = "getAllStayValidate";
	public static final String HTTP_REQUEST_TAG_GET_UNREAD_COUNT = "getUnreadCount";
	
	/**
	 * The friend operation codes are plain ints: 1 for update and 0 for delete. Only these two
	 * values are defined here, so any other int has no meaning in this class.
	 */
	public static final int FRIEND_OPERATION_UPDATE = 1;
	public static final int FRIEND_OPERATION_DELE = 0;
	
	// 控件交易状态值
	public static class RouteState {
		// 删除
		public static final int API_LINE_STATUS_DEL = 0;
		// 发布
		public static final int API_LINE_STATUS_RELEASE = 1;
		// 暂停
		public static final int API_LINE_STATUS_PAUSE = 2;
		// 锁定
		public static final int API_LINE_STATUS_LOCK = 3;
		// 完成
		public static final int API_LINE_STATUS_COMPLETE = 4;
		// 撤销
		public static final int API_LINE_STATUS_CANCEL = 5;
		// 所有线路
		public static final int API_LINE_STATUS_ALL = 6;	
		// 非锁定
		public static final int API_LINE_STATUS_COMMON = 7;
		// 停止
		public static final int API_LINE_STATUS_STOP = 11;	
	}
	
	//针对车主的路线订单信息分类
	public static class RouteOrderClassify {
		// 所有
		public static final int ALL = 0;
		// 待支付
		public static final int WAIT_PAY = 1;
		// 待同意
		public static final int WAIT_AGREE = 2;
		// 待服务评价
		public static final int WAIT_EVALUATE = 3;	
	}
	
	// 消息类型
	public static class MsgType {
		// 推送消息类型Chat
		public static final int API_PUSH_TYPE_CHAT = 1;
		// 推送消息类型Friend
		public static final int API_PUSH_TYPE_FRIEND = 2;
		// 推送消息类型Line
		public static final int API_PUSH_TYPE_LINE = 3;
		// 推送消息类型ORDER
		public static final int API_PUSH_TYPE_ORDER = 4;
		// 推送消息类型CARPOOL
		public static final int API_PUSH_TYPE_CARPOOL = 5;	
	}
	
	// 对方上车，输入密码的位数
	public static final int CAR_POOLING_CODE_NUMBER = 6;
	
	// 路线发布与邀请
	public static final String ROUTE_PUBLISH_AND_INVITE = "routePublishAndInvite";

	// 路线列表操作类型（：发布，查看，修改）
	public static final String ROUTE_OPERATION_TYPE = "routeoperationType";
	
	// GPS搜索间隔时间
	public static final long LOCATION_INTERVAL_TIME = 20 * 1000;
	
	/**
	 * Database names are built from this prefix, which ends in an underscore; appending a suffix
	 * such as 42 gives "shunfengche_db_42". The interlocutor and chat tables below share several
	 * column names (my_id, user_id, msg_type, msg_time, msg_content, msg_status), but only the
	 * chat table's key column is "_id", the name Android's CursorAdapter requires; the
	 * interlocutor table's key is "id".
	 */
	public static final String SQLITE_DB_NAME_PREFIX = "shunfengche_db_";
	// 好友通话记录表 名称
	public static final String SQLITE_TABLE_NAME_INTERLOCUTOR_RECORD = "interlocutor_record_table";
	// 好友通话记录表 字段 ID
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_ID = "id";
	// 好友通话记录表 字段 用户ID
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_MY_ID = "my_id";
	// 好友通话记录表 字段 好友ID
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_FRIEND_ID = "user_id";
	// 好友通话记录表 字段 好友昵称
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_FRIEND_NAME = "user_name";
	// 好友通话记录表 字段 好友纬度
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_FRIEND_LATITUDE = "user_latitude";
	// 好友通话记录表 字段 好友经度
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_FRIEND_LONGITUDE = "user_longitude";
	// 好友通话记录表 字段 好友头像路径
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_HEAD_IMG_URL = "user_avatar";
	// 好友通话记录表 字段 消息状态
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_SEND_STATUS = "msg_status";
	// 好友通话记录表 字段 最后一条消息时间
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_LAST_MSG_TIME = "msg_time";
	// 好友通话记录表 字段 最后一条消息类型
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_LAST_MSG_TYPE = "msg_type";
	// 好友通话记录表 字段 最后一条消息详情
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_LAST_MSG_CONTENT = "msg_content";
	// 好友通话记录表 字段 消息权限
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_MSG_AUTH = "message_auth";
	// 好友通话记录表 字段 消息未读数
	public static final String SQLITE_INTERLOCUTOR_RECORD_TABLE_UNREAD_MSG_NUMBER = "msg_unread";
	// 聊天消息表,存储本地消息包括未到达服务端的消息
	public static final String SQLITE_TABLE_NAME_CHAT_MSG = "chat_msg_table";
	// 聊天消息表 字段 ID
	public static final String SQLITE_CHAT_MSG_TABLE_ID = "_id";
	// 聊天消息表 字段 用户ID
	public static final String SQLITE_CHAT_MSG_TABLE_MY_ID = "my_id";
	// 聊天消息表 字段 好友ID
	public static final String SQLITE_CHAT_MSG_TABLE_FRIEND_ID = "user_id";
	// 聊天消息表 字段 消息类型
	public static final String SQLITE_CHAT_MSG_TABLE_MSG_TYPE = "msg_type";
	// 聊天消息表 字段 聊天时间
	public static final String SQLITE_CHAT_MSG_TABLE_CHAT_TIME = "msg_time";
	// 聊天消息表 字段 消息详情
	public static final String SQLITE_CHAT_MSG_TABLE_MSG_CONTENT = "msg_content";
	// 聊天消息表 字段 消息详情拓展
	public static final String SQLITE_CHAT_MSG_TABLE_MSG_EXTRA = "msg_extra";
	// 聊天消息表 字段 发送状态
	public static final String SQLITE_CHAT_MSG_TABLE_SEND_SEND_STATUS = "msg_status";
	// 聊天消息表 字段 消息来源
	public static final String SQLITE_CHAT_MSG_TABLE_MSG_SOURCE = "user_send";
	
	// 设置，注册， 隐私条款内容
	public static final String REGISTER_TREATY = "<html><head></head><body><p align=\"center\">用户注册协议 </p><p>一、总则<p>1、为了保护网络信息安全，保障公民、法人和其他组织的合法权益，维护国家安全和社会公共利益，根据国家法律法规以及全国人大常委会的相关规定，星河软件集团（以下简称“星河软件”）制定并按照本协议提供网络服务。用户应当充分阅读并同意本协议的全部条款并按照页面上的提示完成全部的注册程序（未成年人应与法定监护人共同完成）。用户在注册过程中点击“同意”按钮即表示用户完全接受本协议项下的全部条款，用户选择访问或使用星河软件有关服务，将视为同意接受本协议全部条款的约束。</p><p>2、除非另有明确规定，星河软件所推出的新产品、新功能和新服务，均无条件的适用本协议。</p><p>3、星河软件保留在任何时候修改本协议条款的权利，且无需另行通知。用户在使用服务时应关注并遵守。</p><p>4、用户在使用星河软件提供的各项服务之前，应仔细阅读本协议。如果您不同意本协议或星河软件的修改，可以主动取消星河软件提供的服务；如果您继续使用星河软件服务，则视为您已经接受本协议全部内容，包括星河软件对本协议所做的任何修改。</p><p>5、用户无论通过何种方式使用星河软件服务，均受本协议约束。</p><p>二、用户帐号<p>1、用户可以通过在本网站注册帐号使用星河软件提供的各项服务。用户注册成功后，星河软件将给予用户一个帐号及相应的密码，在星河软件审核通过后，每个帐号对应一个唯一的名字（或昵称、用户名）。星河软件帐号（包括名字、昵称、用户名等）的所有权归星河软件，用户完成申请注册手续后，获得星河软件帐号的使用权，但仅限为个人而非商业目的使用。</p><p>2、用户自行保管其帐号和密码。用户帐号、密码使用权仅属于初始申请注册人，禁止赠与、借用、租用、转让或者售卖。</p><p>3、用户应提供完整、真实、准确和最新的个人资料，该资料对于使用星河软件的服务以及找回丢失的星河软件帐号和密码至关重要。如因注册信息不真实而引起的问题由用户本人承担，星河软件不负任何责任并有权暂停或终止用户的帐号。</p><p>4、用户帐号和密码遭到他人非法使用或发生其他任何安全问题，用户应当立即通知星河软件。因黑客行为或用户的过错导致帐号、密码被他人非法使用，星河软件不承担任何责任。</p><p>5、如果用户 360天未经任何形式（包括登陆、查询、充值等操作）使用自己的账户，星河软件系统将默认该用户的账户已经停用，并可能注销账户。</p><p>6、任何组织或者个人注册星河软件账号，制作、复制、发布、传播信息内容的，应当使用真实身份信息，不得以虚假、冒用的居民身份信息、企业注册信息、组织机构代码信息进行注册。</p><p>7、星河软件将建立健全用户信息安全管理制度，按照星河软件保护隐私权政策保障用户信息安全。 </p><p>三、使用规则<p>1、用户对以其帐号发生的或通过其帐号发生的一切活动和事件（包括但不限于用户发表的任何内容以及由此产生的任何结果）负全部法律责任。</p><p>2、用户在使用星河软件服务时，必须遵守中华人民共和国相关法律法规的规定，用户应同意将不会利用星河软件服务进行任何违法或不正当的活动，包括但不限于下列行为：</p><p>(1) 上载、下载、张贴、以电子邮件发送、传输、存储或以其他方式提供任何非法、有害、胁迫、骚扰、侵权、中伤、粗俗、猥亵、诽谤、淫秽、暴力、侵害他人隐私、种族歧视或其他令人不快的包括但不限于资讯、资料、文字、软件、音乐、照片、图形、信息或其他资料（以下简称内容）。</p><p>(2) 以任何方式危害未成年人。</p><p>(3) 冒充任何人或机构，或以虚伪不实的方式谎称或使人误认为与任何人或任何机构有关。</p><p>(4) 伪造标题或以其他方式操控识别资料，使他人产生误解。</p><p>(5) 上载、张贴、发送电子邮件或以其他方式传送无权传送的内容。</p><p>(6) 侵犯他人着作权或其他知识产权，或违反保密、雇佣或不披露协议披露他人商业秘密或保密信息。</p><p>(7) 张贴、发送、传输或以其他方式提供任何未经收件人请求或授权的电子邮件信息、广告、促销资料、垃圾邮件等，包括但不限于大批量的商业广告和信息公告。</p><p>(8) 上载、张贴、以电子邮件发送、传输、存储或以其他方式提供包含病毒或包含旨在危害、干扰、破坏或限制有关服务（或其任何部分）或任何其他计算机软件、硬件或通讯设备之正常运行的任何其他计算机代码、文档或程序的任何资料。</p><p>(9) 干扰或破坏有关服务，或与有关服务连接的任何服务器或网络，或与有关服务连接之网络的任何政策、要求或规定。</p><p>(10)采集并存储涉及有关服务任何其他用户的个人信息，以用于任何上述被禁止的活动。</p><p>(11)故意或非故意违反任何相关的中国法律、法规、规章、条例等其他具有法律效力的规范。</p><p>星河软件提供需要用户支付一定的费用的收费服务。对此，星河软件会在用户使用前明示，只有用户根据提示确认其愿意支付相关费用，用户才能使用该项收费服务。如用户拒绝支付相关费用，则星河软件有权不向用户提供该项收费服务。</p><p>4、用户为使用星河软件服务，须自行配备进入国际互联网所必需的设备，包括电脑、手机及其他与接入互联网或移动网有关的装置，并自行支付与此服务有关的费用。</p><p>5、用户同意星河软件有权在提供网络服务过程中以各种方式投放各种商业性广告或其他任何类型的商业信息。</p><p>四、知识产权<p>1、星河软件服务中包含的任何文字、图表、音频、视频和/或软件（包括但不限于软件中包含的图表、动画、音频、视频、界面实际、数据和程序、代码、文档）等信息或材料均受着作权法、商标法和/或其它法律法规的保护，未经相关权利人书面同意，用户不得以任何方式使用该等信息或材料，但出于使用星河软件服务目的而使用的除外。</p><p>2、本协议未授予用户使用星河软件任何商标、服务标记、标识、域名和其他显着品牌特征的权利。</p><p>3、除本协议明确允许的以外，用户不得以任何形式或任何方式对星河软件服务部分或全部内容进行修改、出租、租赁、出借、出售、分发、复制、创作衍生品或用于任何商业用途。</p><p>4、用户在星河软件上发布的信息不得侵犯任何第三人的知识产权，未经相关权利人之事先书面同意，用户不得以任何方式上传、发布、修改、传播或复制任何受着作权保护的材料、商标或属于其他人的专有信息。</p><p>5、用户同意，对于其上传到本网站的任何内容，星河软件在全世界范围内不限形式和载体地享有永久的、不可撤销的、免费的、非独家的使用权和转授权的权利，包括但不限于修改、复制、发行、展览、改编、汇编、出版、翻译、信息网络传播、广播、表演和再创作及着作权法等法律法规确定的其他权利，用户特别授权星河软件以自己名义单独对第三方的侵权行为提起诉讼并获得全额赔偿。星河软件无须为此向用户给予任何报酬或承担任何义务，也无须另行通知。</p><p>6、若您认为您的知识产权或其他合法权益被侵犯，请向星河软件提供以下资料：</p><p>(1)对涉嫌侵权内容拥有知识产权或其他合法权益的权属证明；</p><p>(2) 权利人具体的主体资质和联络信息，包括个人的姓名、身份证或护照复印件、单位的营业执照复印件或者其他资质证明复印件、通信地址及电话号码等；</p><p>(3) 涉嫌侵权内容在本网站上的位置；</p><p>(4) 对侵权情况的详细描述；</p><p>(5)在权利通知中加入如下关于通知内容真实性的声明：“由以上操作所引起的一切后果，与星河软件无关，由我本人/公司承担。”在签字或加盖公章后，请将上述权利通知书发往本网站公布的办公地址。</p><p>7、星河软件在收到权利人的通知书后，可依其合理判断，删除该等侵犯他人知识产权或其他合法权益的内容。</p><p>五、隐私权<p>保护用户的隐私是星河软件的一项基本政策。所以，作为对个人注册资料分析的补充，星河软件不会公开、编辑或透露用户的补充资料及保存在星河软件会员服务中的非公开内容，除非有法律许可要求或者星河软件在诚信的基础上认为透露这些信息在以下三种情况是必要的：</p><p>1)保持维护星河软件的商标所有权。</p><p>2)在紧急情况下竭力维护用户个人和社会大众的隐私安全。</p><p>3)符合其他相关的要求。</p><p>六、免责声明<p>1、鉴于网络服务的特殊性，星河软件不保证网络服务的及时性、安全性和准确性，用户同意星河软件有权不经事先通知，随时变更、中断或终止部分或全部的网络服务而无论同意与否，星河软件对用户和任何第三人均无需承担任何责任。</p><p>2、对于经由星河软件服务而传送的内容，星河软件不保证前述内容的正确性、完整性或品质。用户在接受有关服务时，有可能会接触到令人不快、不适当或令人厌恶的内容。在任何情况下，星河软件均不对任何内容负责，包括但不限于任何内容发生任何错误或纰漏以及衍生的任何损失或损害。星河软件有权（但无义务）自行拒绝或删除经由本服务提供的任何内容。用户使用上述内容，应自行承担风险。</p><p>3、用户可通过星河软件有关网络服务获得第三方的某些内容，或者星河软件可能为方便用户而提供通往第三方网站的链接，但星河软件不负责检查或评估任何该等第三方材料、产品、服务或网站内容的准确性，并且，星河软件对此不作保证、不承担任何责任、也不负有任何义务。用户对此自行加以判断，并承担因使用该等内容而引起的所有风险，包括但不限于因对内容的正确性、完整性或实用性的依赖而产生的风险。</p><p>4、用户经由星河软件服务与广告商进行通讯联系或商业往来或参与促销活动，完全属于用户与广告商之间的行为，与星河软件没有任何关系，若因商业行为所产生之任何损害或损失，星河软件不承担任何责任。</p><p>5、用户明确同意其使用星河软件服务所存在的风险及其后果将完全由其自己承担，星河软件对用户不承担任何责任。如因用户违反有关法律、法规或本协议项下的任何条款而给星河软件或任何其他第三人造成损失，用户同意承担由此造成的损害赔偿责任。</p><p>七、其他<p>1、本协议的版权归星河软件所有，星河软件保留对本协议的一切解释和修改权利。</p><p>2、本协议的订立、执行和争议的解决均应适用中华人民共和国法律。如双方就本协议内容或其执行发生任何争议，双方应尽量友好协商解决；协商不成时，任何一方均可向星河软件所在地有管辖权的人民法院提起诉讼。</p><p>3、星河软件未行使本协议的任何权利或规定，不构成对前述权利之放弃。</p><p>4、如本协议中的任何条款完全或部分无效，本协议的其余条款仍有效并且有约束力。</p><p>5、若您对本协议有任何意见，欢迎垂询星河软件客服中心。</p></body></html>";
	

	// 每页拉取列表数量 800 * 600
	public static final int PAGE_ITEMS_800 = 15;
	// 每页拉取列表数量 960 * 640,1024*640
	public static final int PAGE_ITEMS_960 = 20;

	// 每页拉取列表数量
	public static final int PAGE_ITEMS_1024 = 25;

	// 每页拉取列表数量 超过1024*640以上的
	public static final int PAGE_ITEMS_MORE = 35;
	
	/**
	 * Yes and no flags are strings, not booleans or ints, so compare them with equals. An int 0 or
	 * 1, or the string "true", will never match these values.
	 */
	public static final String NO = "0";
	
	/**
	 * YES is "1" and NO is "0". Code that checks only for YES treats any other string, including
	 * null or empty, the same as not yes.
	 */
	public static final String YES = "1";
	
	// 注册好友信息最高可领取的积分
	public static final int CREDITCOUNT = 10;
	
	// 评分基数
	public static final float RATINGNUMBER = 5F;
}
