package com.torlerix.owner.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.torlerix.owner.R;
import com.torlerix.owner.adapter.FriendListLoadImageAdapter;
import com.torlerix.owner.adapter.MsgSenderListLoadImageAdapter;
import com.torlerix.owner.api.FriendManager;
import com.torlerix.owner.api.GetUnreadChatMsgHttpRequest;
import com.torlerix.owner.api.MsgManager;
import com.torlerix.owner.db.FriendListDB;
import com.torlerix.owner.db.MsgInfoDB;
import com.torlerix.owner.db.MsgInterlocutorInfoDB;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.entity.InterlocutorInfo;
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.BaseFragmentActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DBHelper;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.HttpOperateFileUtil;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.MyViewPager;
import com.torlerix.owner.widget.OrderManagerPage;
import com.torlerix.owner.widget.RouteMyManager;
import com.torlerix.owner.widget.RouteScanList;
import com.torlerix.owner.widget.UnReadImage;
import com.torlerix.owner.widget.ViewWait;
import com.torlerix.owner.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements AMapLocationListener {

	/* 定位所需声明变量 */
	private LocationManagerProxy mLocationManager; // 定位类

	public static HttpRequestServiceOperate httpRequestServiceOperate;

	private static final int DELETE_DIALOG_MENUID_AFRESH_0 = 0;
	private static final int REQUESTCODE_IDENTITY_AUTH = 1;
	private static final int REQUESTCODE_DRIVING_AUTH = 2;
	private boolean isRegisterUnreadMsgBroadcastReceiver; // 是否注册未读消息广播
															// BroadcastReceiver
	private boolean isRegisterInterlocutorInfoDbChangeBroadcastReceiver; // 是否注册联系人信息数据库变化广播
																			// BroadcastReceiver

	private static final String HTTP_REQUEST_TAG_GET_FRIEND_LIST = "getFriendList"; // POST
																					// //
																					// 获取好友列表

	private TextView[] mBottomAllText = new TextView[5];
	private TextView mTvMsg, mTvFri, mTvRoute, mTvSetting, mTvOrder;
	/**
	 * These values, turned into strings, are the keys compared with the count_type entries in
	 * mUnReadHashMap.
	 */
	private static int UI_MESSAGE = 1, UI_FRIEND = 2, UI_ROUTE = 3, UI_ORDER = 4, UI_SETTING = 5;
	private static final int MSG_PAGE_INDEX = 0; // index：0,name：消息
	private static final int FRIEND_PAGE_INDEX = 1; // index：1,name：好友初始化
	private static final int ROUTE_PAGE_INDEX = 2; // index：2,name：路线
	private static final int SETTING_PAGE_INDEX = 3; // index：3,name：配置
	private int currIndex = 0;

	private int mCarAuthStatus; // 车主认证状态
														// 0：未提交：1：已提交并
														// 成功：2：申请退回
	private int mDrivingLicenseAuthStatus; // 驾驶证认证状态
														// 0：未提交：1：已提交并
														// 成功：2：申请退回
	private String mDrivingLicenseAuthRecordId; // 驾驶证认证记录
	protected ViewWait mFriendWait;
	private int mIdentityAuthStatus; // 身份认证状态
														// 0：未提交：1：已提交并
														// 成功：2：申请退回
	private String mIdentityAuthRecordId; // 身份认证记录



	// 消息页面
	private View mMsgPage;
	private XListView mMsgPageMsgSenderListLv;
	private MsgSenderListLoadImageAdapter mMsgSenderListLoadImageAdapter;
	
	private List<InterlocutorInfo> mMsgSenderInfo;
	private TextView mMsgPagePromptTv;
	private LinearLayout mMsgPageUpdatingLl;
	private Button mMsgPageUpdateBtn;
	private View.OnClickListener mMsgPageViewOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			view.getId();
		}
	};

	private HttpRequest mGetFriendListHttpRequest;
	private GetUnreadChatMsgHttpRequest mGetUnreadChatMsgHttpRequest;

	// 好友页面
	private boolean isFristDispFriendPage; // 是否第一次显示好友页面
	private View mFriendPage;
	private List<FriendInfo> mFriendInfos;
	private XListView mFriendPageFriendListLv;
	private FriendListLoadImageAdapter mFriendListLoadImageAdapter;
	private TextView mFriendPagePromptTv;
	private Button mFriendPageTitleRightImgBtn;
	private LinearLayout mFriendPageUpdatingLl;
	private Button mFriendPageUpdateBtn;

	// 设置页面
	private View mSettingPage;
	private TextView TV_ChooseCity;
	private LinearLayout mPersonInfoLl, mIdentityAuthLl, mCarAuthLl, mDrivingAuthLl, mAboutWeLl, mchoosecity;
	private LinearLayout mModifyLoginPwdLl, mModifyPhoneNumberLl, mPrivacySettingLl, mCreditsExchangeLl,
			mBlackFriendLl;
	private Button mExitBtn;
	private ImageView mHeadImgIv, mIdentityAuthIv, mCarAuthIv, mDrivingAuthIv;
	private TextView mNameTv;
	private AsyncBitmapLoader mAsyncBitmapLoader;

	private String mUserId;
	private DBHelper mDBHelper;
	private MsgInterlocutorInfoDB mMsgInterlocutorInfoDB;
	private MsgInfoDB mMsgInfoDB;
	private FriendListDB mFriendListDB;
	private String mNickname, mHeadImgUrl;


	private FriendManager mFriendManager;
	private MsgManager mMsgManager;

	/* 路线页面 */
	private View mRoutePage;
	private View mRouteView;

	/* 订单页面 */
	private View mOrderPager;
	private OrderManagerPage mOrderManagerPage;

	private UnreadMsgBroadcastReceiver mUnreadMsgBroadcastReceiver = new UnreadMsgBroadcastReceiver();
	private InterlocutorInfoDbChangeBroadcastReceiver mInterlocutorInfoDbChangeBroadcastReceiver = new InterlocutorInfoDbChangeBroadcastReceiver();
	private int position_ui = 0;

	/** 红点提示 **/
	private UnReadImage mTvMsgCount, mTvMsgFriend, mTvMsgRoute, mTvMsgOrderCount, mNewTextView;
	private ImageView mImgOrderUnRead;

	private Map<String, String> mUnReadHashMap = new HashMap<String, String>();
	private Map<String, String> mOrderReadHashMap = new HashMap<String, String>();
	private Map<String, Integer> mClickItemMaps = new HashMap<String, Integer>();

	private MyViewPager mTabPager;
	private ImageView mTab1, mTab2, mTab3, mTab4, mTab5;
	private ImageView mTabCursorImg;
	private LinearLayout mTab1Ll, mTab2Ll, mTab3Ll, mTab4Ll, mTab5Ll;
	private int mTabInitPositon;
	private int mTabWidth;
	private int zero = 0;
	private int one;
	private int two;
	private int three;
	private RouteMyManager mViewRouteManager;
	private RouteScanList mViewRouteScan;

	private RelativeLayout mPrivacySetting;
	private RelativeLayout mUpdateLoginPassLayout;

	private ArrayList<View> mPageList; // Tab页面列表

	/**
	 * Pages are views built up front and kept in mPageList. instantiateItem attaches that same
	 * view and returns it as the key, which is why isViewFromObject compares by identity.
	 * destroyItem only detaches the view, so the page keeps its state when re-added.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageList.get(position));
			return mPageList.get(position);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsBindHttpRequestService(true); // 必须的设置
		setContentView(R.layout.main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// get data
		if (!initData()) {
			finish();
		} else {
			initView();
			getNetData();
			registerUnreadMsgBroadcastReceiver();

			// 消息页面
			mMsgPageMsgSenderListLv
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
							ShowDeleteDialog(position);
							return false;
						}
					});
			
		}
	}

	public void friendPageOnResume() {
		firstDispFriendPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A chosen city takes priority over the located city. If both are empty or null, the label
		// keeps its previous text.
		if (MarianaApplication.choosecity != null && !MarianaApplication.choosecity.equals("")) {
			TV_ChooseCity.setText("(" + MarianaApplication.choosecity + ")");
		} else if (MarianaApplication.localcity != null && !MarianaApplication.localcity.equals("")) {
			TV_ChooseCity.setText("(" + MarianaApplication.localcity + ")");
		}
		if (currIndex == MSG_PAGE_INDEX) {
			msgPageOnResume();
		} else if (currIndex == SETTING_PAGE_INDEX) {
			settingPageOnResume();
		} else if (currIndex == FRIEND_PAGE_INDEX) {
			firstDispFriendPage();
		} else if (currIndex == ROUTE_PAGE_INDEX) {
			if (mViewRouteManager.getVisibility() == View.VISIBLE) {
				log("onResume refressssh route page index ");
				mViewRouteManager.againRereshData();
			}
		}
		/**
		 * 初始化数据
		 */
		MarianaApplication application = (MarianaApplication) getApplication();
		// The application flag makes the login work run once. It is cleared right after, so later
		// resumes skip it.
		if (application.getIsRunLoginInit()) {
			loginInit();
			application.setIsRunLoginInit(false);
		}
		// 联系人信息数据库(sqlite)变化广播接收器
		registerInterlocutorInfoDbChangeBroadcastReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterInterlocutorInfoDbChangeBroadcastReceiver();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterUnreadMsgBroadcastReceiver();

		if (this.mGetFriendListHttpRequest != null) {
			this.mGetFriendListHttpRequest.stopRequest();
			this.mGetFriendListHttpRequest = null;
		}
		mOrderManagerPage.destroyObserver();

	}

	/**
	 * Reads the stored UserId. All databases, managers and settings data are set up only when it
	 * is non-empty; the return value tells onCreate whether to continue.
	 */
	private boolean initData() {
		boolean initSuccess = false;

		// 从SharedPreferences状态信息
		mUserId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "UserId", "");
		if (!Util.isEmpty(mUserId)) {
			saveScreenSize();

			isRegisterUnreadMsgBroadcastReceiver = false;
			isRegisterInterlocutorInfoDbChangeBroadcastReceiver = false;
			mDBHelper = new DBHelper(mContext, "shunfengche_db_");
			mMsgInterlocutorInfoDB = new MsgInterlocutorInfoDB(mContext);
			mMsgInfoDB = new MsgInfoDB(mContext);
			mFriendListDB = new FriendListDB(mContext);
			mFriendManager = new FriendManager(MainActivity.this);
			mFriendManager.setHttpRequestListeners(mHttpRequestListeners);
			mMsgManager = new MsgManager(MainActivity.this);
			mMsgManager.setHttpRequestListeners(mHttpRequestListeners);

			initSettingPageData();
			// Tab width is a quarter of the screen width in pixels. Example: 1080 / 4 = 270. The
			// cursor image and the tab animation both use this width.
			this.mTabWidth = Util.getScrreenDisplayMetrics(this).widthPixels / 4; //tab的宽度
			this.mTabInitPositon = 2;
			initSuccess = true;
		}
		return initSuccess;
	}

	public MsgInterlocutorInfoDB GetChatDB() {
		return mMsgInterlocutorInfoDB;
	}

	private void initView() {
		mTabPager = (MyViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 1tab键
		mTab1 = (ImageView) findViewById(R.id.main_iv_news);
		mTab2 = (ImageView) findViewById(R.id.main_iv_firend);
		mTab3 = (ImageView) findViewById(R.id.main_iv_route);
		mTab4 = (ImageView) findViewById(R.id.main_iv_order);
		mTab5 = (ImageView) findViewById(R.id.main_iv_setting);

		mTvMsg = (TextView) findViewById(R.id.main_tv_news);
		mTvFri = (TextView) findViewById(R.id.main_tv_friend);
		mTvRoute = (TextView) findViewById(R.id.main_tv_route);
		mTvOrder = (TextView) findViewById(R.id.main_tv_order);
		mTvSetting = (TextView) findViewById(R.id.main_tv_setting);

		mBottomAllText[0] = mTvMsg;
		mBottomAllText[1] = mTvFri;
		mBottomAllText[2] = mTvRoute;
		mBottomAllText[3] = mTvOrder;
		mBottomAllText[4] = mTvSetting;

		mTabCursorImg = (ImageView) findViewById(R.id.main_iv_cursor);
		mTabCursorImg.setMinimumWidth(mTabWidth);

		// 2按钮
		mTab1Ll = (LinearLayout) findViewById(R.id.main_ll_news);
		mTab2Ll = (LinearLayout) findViewById(R.id.main_ll_friend);
		mTab3Ll = (LinearLayout) findViewById(R.id.main_ll_route);
		mTab4Ll = (LinearLayout) findViewById(R.id.main_ll_order);
		mTab5Ll = (LinearLayout) findViewById(R.id.main_ll_setting);

		mTab1Ll.setOnClickListener(mViewOnClickListener);
		mTab2Ll.setOnClickListener(mViewOnClickListener);
		mTab3Ll.setOnClickListener(mViewOnClickListener);
		mTab4Ll.setOnClickListener(mViewOnClickListener);
		mTab5Ll.setOnClickListener(mViewOnClickListener);

		/** 获得屏幕宽度 **/

		Display currDisplay = getWindowManager().getDefaultDisplay();
		int displayWidth = currDisplay.getWidth();
		// Horizontal offsets for pages 1 to 3. Example: a 720-pixel display gives 180, 360 and
		// 540.
		one = displayWidth / 4; // 设置水平动画平移大小
		two = one * 2;
		three = one * 3;

		/** 导入页面 **/
		LayoutInflater mLi = LayoutInflater.from(this);
		mMsgPage = mLi.inflate(R.layout.main_tab_msg, null);
		mFriendPage = mLi.inflate(R.layout.main_tab_friend, null);
		mOrderPager = mLi.inflate(R.layout.main_tab_order, null);
		mSettingPage = mLi.inflate(R.layout.main_tab_setting, null);
		mRouteView = mLi.inflate(R.layout.main_tab_route_new, null);
		mViewRouteManager = (RouteMyManager) mRouteView.findViewById(R.id.routeMyManager);
		mViewRouteScan = (RouteScanList) mRouteView.findViewById(R.id.routeScan);
		log("initview mViewRouteManager:" + mViewRouteManager);
		mPageList = new ArrayList<View>();
		// The order of mPageList sets the page indices: 0 messages, 1 friends, 2 routes, 3
		// settings. These must match MSG_PAGE_INDEX through SETTING_PAGE_INDEX and the tab click
		// cases.
		mPageList.add(mMsgPage); // 消息
		mPageList.add(mFriendPage); // 好友
		mPageList.add(mRouteView);
		mPageList.add(mSettingPage);
		mTabPager.setAdapter(mPagerAdapter);

		// The pager opens on the route page, which is index 2 in mPageList.
		setCurrentItem(ROUTE_PAGE_INDEX, false);

		initMsgWithFriendUnRead();
		initMsgPage();
		initFriendPage();
		initSettingPage();

		initOrderPage();
	}

	public void initOrderPage() {
		mOrderManagerPage = (OrderManagerPage) mOrderPager.findViewById(R.id.sub_orderManager);
	}

	public List<InterlocutorInfo> GetList() {
		return mMsgSenderInfo;
	}

	private void registerUnreadMsgBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MARIANA_OWNER_UNREAD_MSG_BROADCAST");
		registerReceiver(mUnreadMsgBroadcastReceiver, intentFilter);
		isRegisterUnreadMsgBroadcastReceiver = true;
	}

	/**
	 * The same guard as the database-change receiver. This one is registered once in onCreate and
	 * released in onDestroy.
	 */
	private void unregisterUnreadMsgBroadcastReceiver() {
		if (isRegisterUnreadMsgBroadcastReceiver) {
			unregisterReceiver(mUnreadMsgBroadcastReceiver);
			isRegisterUnreadMsgBroadcastReceiver = false;
		}
	}

	private void registerInterlocutorInfoDbChangeBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MARIANA_OWNER_INTERLOCUTOR_DB_CHANGE_BROADCAST");
		registerReceiver(mInterlocutorInfoDbChangeBroadcastReceiver, intentFilter);
		isRegisterInterlocutorInfoDbChangeBroadcastReceiver = true;
	}

	/**
	 * The flag keeps unregisterReceiver from being called for a receiver that is not registered,
	 * which Android rejects with IllegalArgumentException.
	 */
	private void unregisterInterlocutorInfoDbChangeBroadcastReceiver() {
		if (isRegisterInterlocutorInfoDbChangeBroadcastReceiver) {
			unregisterReceiver(mInterlocutorInfoDbChangeBroadcastReceiver);
			isRegisterInterlocutorInfoDbChangeBroadcastReceiver = false;
		}
	}

	/**
	 * 初始化红点提示
	 **/
	public void initMsgWithFriendUnRead() {
		mTvMsgCount = (UnReadImage) findViewById(R.id.tv_message_count);
		mTvMsgFriend = (UnReadImage) findViewById(R.id.tv_friend_count);
		mTvMsgRoute = (UnReadImage) findViewById(R.id.tv_route_count);
		mTvMsgOrderCount = (UnReadImage) findViewById(R.id.tv_order_count);
		mImgOrderUnRead = (ImageView) findViewById(R.id.img_orderUnread);
		// 隐藏红点
		mNewTextView = (UnReadImage) mFriendPage.findViewById(R.id.tv_mainTabFriend_newFriendNum);
		mTvMsgCount.setVisibility(View.GONE);
		mTvMsgFriend.setVisibility(View.GONE);
		mNewTextView.setVisibility(View.GONE);
		mTvMsgRoute.setVisibility(View.GONE);
		mTvMsgOrderCount.setVisibility(View.GONE);
		UIHelper.hideView(mImgOrderUnRead);
	}

	/**
	 * 获取消息好友未读标记
	 **/
	public void getMsgWithFriendUnReadHttp() {
		log("getMsgWithFriendUnReadHttp");

		mMsgManager.getUnReadMsgCount("getUnreadCount");
	}

	public void getMsgOrderUnReadHttp() {
		log("getMsgOrderUnReadHttp");
		mMsgManager.getOrderUnRead("orderUnread");
	}

	public void loginInit() {
		log("loginInit ...");
      // The head image download runs on its own thread so the network call stays off the UI
      // thread.
      new Thread(new Runnable() {
			
			@Override
			public void run() {
		// 下载并保存用户头像图片
		String headImgUrl = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO",
				"HeadImg", "");
		HttpOperateFileUtil.downLoadFile(headImgUrl);

			}
		}).start();
	}

	// ----------------------消息页面----------------------

	private void initMsgPage() {
		if (mMsgPage != null) {
			mMsgSenderInfo = new ArrayList<InterlocutorInfo>();
			mMsgPageMsgSenderListLv = (XListView) mMsgPage.findViewById(R.id.mainTabMsg_lv_friendlist);
			mMsgPageMsgSenderListLv.setXListViewListener(mMsgSenderListIXListViewListener);
			mMsgPageMsgSenderListLv.setOnItemClickListener(mMsgSenderListOnItemClickListener);
			mMsgPageMsgSenderListLv.setPullLoadEnable(false);
			mMsgPageMsgSenderListLv.setNotNeedLoadFootView(true);
			mMsgSenderListLoadImageAdapter = new MsgSenderListLoadImageAdapter(mContext, mMsgSenderInfo);
			mMsgPageMsgSenderListLv.setAdapter(mMsgSenderListLoadImageAdapter);

			mMsgSenderListLoadImageAdapter.setFriendManager(mFriendManager);
			mMsgWait = (ViewWait) mMsgPage.findViewById(R.id.viewWait);
			mMsgWait.setNetDataLoadListener(mMsgDataLoadListener);

			// The list is filled from the database before the network request, so stored senders
			// appear while the wait view is up.
			msgPageGetInterlocutorRecordFromDB();
			if (mMsgSenderInfo.size() != 0) {
				mMsgSenderListLoadImageAdapter.notifyDataSetChanged();
				msgPageDispMsgSenderListView();
			} else {
				msgPageDispPromptText(getString(R.string.noData));
			}

			showViewWait(mMsgPageMsgSenderListLv, mMsgWait, false);
			getMsgSenderListHttpRequest();
		}
	}

	private void msgPageOnResume() {
		msgPageGetInterlocutorRecordFromDB();
		if (mMsgSenderInfo.size() != 0) {
			mMsgSenderListLoadImageAdapter.notifyDataSetChanged();
			msgPageDispMsgSenderListView();
		} else {
			msgPageDispPromptText(getString(R.string.noData));
		}

		getMsgSenderListHttpRequest();

	}

	private void transferToChatActivity(InterlocutorInfo msgSenderInfo) {
		FriendInfo friendInfo = new FriendInfo();
		friendInfo.setFriendId(msgSenderInfo.getFriendId());
		friendInfo.setFriendName(msgSenderInfo.getFriendName());
		friendInfo.setHeadImgUrl(msgSenderInfo.getHeadImgUrl());
		Intent intent = new Intent(mContext, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("FriendInfo", friendInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 底部Tab点击监听
	 */
	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_ll_news:
				setCurrentItem(0, false);
				break;
			case R.id.main_ll_friend:
				setCurrentItem(1, false);
				break;
			case R.id.main_ll_route:
				setCurrentItem(2, false);
				break;
			case R.id.main_ll_setting:
				setCurrentItem(3, false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Http响应监听者
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if (requestTag.equals("getMyRouteList")) {

			} else if (requestTag.equals(HTTP_REQUEST_TAG_GET_FRIEND_LIST)) {

			} else if (requestTag.equals("GetUnreadChatMsg")) {

			}

		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receiveResponse() ...");

			if (requestTag.equals("getMyRouteList")) {

			} else if (requestTag.equals(HTTP_REQUEST_TAG_GET_FRIEND_LIST)) {
				MainActivity.this.log("receiveResponse() ...HTTP_REQUEST_TAG_GET_FRIEND_LIST resultResponse:"
						+ resultResponse);
				jsonParseGetFriendList(resultResponse);
			} else if (requestTag.equals("GetUnreadChatMsg")) {
				jsonParseGetMsgSenderList(resultResponse);
			} else if (requestTag.equals("getFriendAuth")) {
				
				
			}
			else if (requestTag.equals("getUnreadCount")) {
				jsonParseUnRead(resultResponse);
			} else if ("orderUnread".equals(requestTag)) {
				jsonParseOrderUnRead(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			if (requestTag.equals("getMyRouteList")) {

			} else if (requestTag.equals(HTTP_REQUEST_TAG_GET_FRIEND_LIST)) {
				showToast(getString(R.string.serverConnectError));
				showToast(getString(R.string.getDataFail));
				onFriendListLoad();
			} else if (requestTag.equals("GetUnreadChatMsg")) {
				log("HTTP_REQUEST_TAG_GET_MSG_SENDER_LIST");
				showToast(getString(R.string.serverConnectError));

				if (mMsgSenderInfo.size() != 0) {
					mMsgSenderListLoadImageAdapter.notifyDataSetChanged();
					msgPageDispMsgSenderListView();
				} else {
					msgPageDispPromptText(getString(R.string.noData));
				}
				onMsgSenderListLoad();
			}
		}
	};

	// 消息列表
	private AdapterView.OnItemClickListener mMsgSenderListOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			log("onItemClick() position = " + position + ",mMsgSenderInfo.size() = " + mMsgSenderInfo.size());

			// The list view's positions run one ahead of mMsgSenderInfo, so position 1 maps to
			// element 0. Position 0 gives index -1, which List.get rejects.
			int msgSenderListPosition = position - 1;
			log("onClick: mMsgSenderInfo FriendId = " + mMsgSenderInfo.get(msgSenderListPosition).getFriendId());

			InterlocutorInfo msgSenderInfo = mMsgSenderInfo.get(msgSenderListPosition);
			int unreadMsgNumber = msgSenderInfo.getUnreadMsgNumber();
			transferToChatActivity(msgSenderInfo);
		}
	};

	private XListView.IXListViewListener mMsgSenderListIXListViewListener = new XListView.IXListViewListener() {
		public void onRefresh() {
			getMsgSenderListHttpRequest();
		}

		public void onLoadMore() {
		}
	};

	private void onMsgSenderListLoad() {
		mMsgPageMsgSenderListLv.stopRefresh();
		mMsgPageMsgSenderListLv.stopLoadMore();
	}

	/**
	 * Clears and refills the shared list in place, since the adapter was built on this same list
	 * object. queryData's return value is the total unread count and drives the message tab badge.
	 */
	private void msgPageGetInterlocutorRecordFromDB() {
		mMsgSenderInfo.clear();

		int unReadText = mMsgInterlocutorInfoDB.queryData(mMsgSenderInfo);
		log("unRead text--====" + unReadText + ",mMsgSenderInfoL" + mMsgSenderInfo);

		receiveMsgChangeMsgCount(unReadText);

	}

	private void msgPageUpdateInterlocutorRecordToDB(InterlocutorInfo msgSenderInfo) {
		if (msgSenderInfo != null) {
			log("msgPageUpdateInterlocutorRecordToDB:time:" + msgSenderInfo.getLastMsgTime());
			mMsgInterlocutorInfoDB.update(msgSenderInfo);
		}
	}

	/**
	 * One request object is created on first use and reused for every later send.
	 */
	private void getMsgSenderListHttpRequest() {
		if (mGetUnreadChatMsgHttpRequest == null) {
			mGetUnreadChatMsgHttpRequest = new GetUnreadChatMsgHttpRequest(mContext, mHttpRequestListeners);
		}
		mGetUnreadChatMsgHttpRequest.sendHttpRequest();
	}

	/**
	 * Parses the chat-sender response. On every path, including a bad server status or a
	 * JSONException, the list view is shown from whatever mMsgSenderInfo already holds, and the
	 * pull-to-refresh state is stopped.
	 */
	private void jsonParseGetMsgSenderList(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			String state = Util.getStringFromJSONObject(resultResponseJSONObject, "state");
			// Util.UpdateV is cleared on the first response that reaches this point, so the
			// version check runs at most once while the flag stays false. It starts the upgrade
			// only when state is "S11".
			if (Util.UpdateV ) {
				Util.UpdateV = false;
				if("S11".equals(state)){
				VersionUpgrade versionUpgrade =new  VersionUpgrade(MainActivity.this);
				versionUpgrade.GetVersionUpgrade();
				}
			}
			if (!checkServerResponse(resultResponseJSONObject, getString(R.string.getDataFail), true)) {
				log("jsonParseGetMsgSenderList ");
				if (mMsgSenderInfo.size() != 0) {
					mMsgSenderListLoadImageAdapter.notifyDataSetChanged();
					msgPageDispMsgSenderListView();
				} else {
					msgPageDispPromptText(getString(R.string.noData));
				}
				onMsgSenderListLoad();
				return;
			}

			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
			JSONObject dataJSONObject = new JSONObject(data);
			String result = Util.getStringFromJSONObject(dataJSONObject, "result");
			// Only result "101" carries a sender list. Any other result keeps the current list as
			// it is.
			if (result.equals("101")) {

				String msgSenderList = Util.getStringFromJSONObject(dataJSONObject, "list");
				int length = 0;
				if (mGetUnreadChatMsgHttpRequest != null) {
					length = mGetUnreadChatMsgHttpRequest.jsonParseUnreadChatMsgList(msgSenderList,
							mMsgInterlocutorInfoDB, mMsgInfoDB);
				}
				// A non-zero length means the parser wrote records to the database, so the list
				// and the unread badge are reloaded from there. On zero, the current rows stay and
				// only the refresh time moves.
				if (length != 0) {

					msgPageGetInterlocutorRecordFromDB();
					if (mMsgSenderInfo.size() != 0) {
						mMsgSenderListLoadImageAdapter.notifyDataSetChanged();
						msgPageDispMsgSenderListView();
						mMsgPageMsgSenderListLv.setRefreshTime(DateUtils.formateMillisecond(System
								.currentTimeMillis()));
					} else {
						msgPageDispPromptText(getString(R.string.noData));
					}

				} else {
					log("@@@@msgpage wait visible mMsgSenderInfo :" + mMsgSenderInfo);
					if (mMsgSenderInfo.size() != 0) {

					} else {
						msgPageDispPromptText(getString(R.string.noData));
					}
					mMsgPageMsgSenderListLv.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
				}

			} else {
				if (mMsgSenderInfo.size() != 0) {
					mMsgSenderListLoadImageAdapter.notifyDataSetChanged();
					msgPageDispMsgSenderListView();
				} else {
					log("msgpage wait visible");
					msgPageDispPromptText(getString(R.string.noData));
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));

			if (mMsgSenderInfo.size() != 0) {
				mMsgSenderListLoadImageAdapter.notifyDataSetChanged();
				msgPageDispMsgSenderListView();
				mMsgPageMsgSenderListLv.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
			} else {
				msgPageDispPromptText(getString(R.string.noData));
			}

		}
		onMsgSenderListLoad();
	}

	private void msgPageDispMsgSenderListView() {
		showViewWaitBrother(mMsgPageMsgSenderListLv, mMsgWait);
	}

	private void msgPageDispPromptText(String promptMsg) {
		showViewWait(mMsgPageMsgSenderListLv, mMsgWait, true);
	}

	// ----------------------好友页面----------------------

	private void initFriendPage() {
		if (mFriendPage != null) {

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels; // 获取屏幕分辨率宽度
			int height = dm.heightPixels;
			log("width = " + width + ",height = " + height);

			isFristDispFriendPage = true;

			mFriendInfos = new ArrayList<FriendInfo>();

			mFriendPageFriendListLv = (XListView) mFriendPage.findViewById(R.id.mainTabFriend_lv_friendlist);
			mFriendPageFriendListLv.setXListViewListener(mFriendListIXListViewListener);
			mFriendPageFriendListLv.setOnItemClickListener(mFriendListOnItemClickListener);

			mFriendPageTitleRightImgBtn = (Button) mFriendPage.findViewById(R.id.mainTabFriend_imgBtn_titleRight);
			mFriendPageTitleRightImgBtn.setOnClickListener(mFriendPageViewOnClickListener);

			mFriendWait = (ViewWait) mFriendPage.findViewById(R.id.viewWait);
			mFriendWait.setNetDataLoadListener(mFriendDataLoadListener);

			friendPageUpdateFriendListLvFromDB();
		}
	}

	/**
	 * Cached friends are shown first. The adapter is created only when the cache is non-empty;
	 * otherwise the wait view covers the list until the network response arrives.
	 */
	private void friendPageUpdateFriendListLvFromDB() {
		friendPageGetFriendListFromDB();
		if (mFriendInfos.size() > 0) {
			friendPageDispFriendListView();
			mFriendPageFriendListLv.setPullLoadEnable(false);

			mFriendListLoadImageAdapter = new FriendListLoadImageAdapter(mContext, mFriendInfos);
			mFriendPageFriendListLv.setAdapter(mFriendListLoadImageAdapter);
			mFriendPageFriendListLv.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
		} else {
			showViewWait(mFriendPageFriendListLv, mFriendWait, false);
		}
	}

	private void firstDispFriendPage() {
		getFriendListHttpRequest();
	}

	private void friendPageGetFriendListFromDB() {
		mFriendInfos.clear();
		mFriendListDB.queryData(mFriendInfos, FriendListDB.FRIEND_TYPE_FRIEND);

	}

	private AdapterView.OnItemClickListener mFriendListOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			log("onItemClick() position = " + position + ",mFriendInfos.size() = " + mFriendInfos.size());

			// Positions are one ahead of mFriendInfos. The adjusted index goes to
			// FriendDetailActivity, and onActivityResult uses it to find the same row.
			int friendListPosition = position - 1;
			FriendInfo friendInfo = mFriendInfos.get(friendListPosition);
			log("onClick: friendInfo Id = " + friendInfo.getId());

			FriendInfo friend = new FriendInfo();
			friend.setFriendId(friendInfo.getFriendId());
			Intent intent = new Intent(mContext, FriendDetailActivity.class);
			intent.putExtra("FriendInfo", friend);
			intent.putExtra("index", friendListPosition);
			startActivityForResult(intent, 17);// 设置返回标识
		}
	};

	private XListView.IXListViewListener mFriendListIXListViewListener = new XListView.IXListViewListener() {
		public void onRefresh() {
			getFriendListHttpRequest();
		}

		public void onLoadMore() {
		}
	};

	private void onFriendListLoad() {
		mFriendPageFriendListLv.stopRefresh();
		mFriendPageFriendListLv.stopLoadMore();
	}

	/**
	 * Any request still in flight is stopped and dropped before a new one is made, so only the
	 * latest friend list response reaches the listener. The tag routes that response to
	 * jsonParseGetFriendList.
	 */
	private void getFriendListHttpRequest() {

		String api = "/friend/list";
		if (mGetFriendListHttpRequest != null) {
			this.mGetFriendListHttpRequest.stopRequest();
			mGetFriendListHttpRequest = null;
		}
		this.mGetFriendListHttpRequest = new HttpRequest(mContext, api);
		mGetFriendListHttpRequest.setRequestTag(HTTP_REQUEST_TAG_GET_FRIEND_LIST);
		this.mGetFriendListHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		this.mGetFriendListHttpRequest.sendRequest();

	}

	private void jsonParseGetFriendList(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);

			if (!checkServerResponse(resultResponseJSONObject, getString(R.string.getDataFail), true)) {
				onFriendListLoad();
				friendRefreshLoadNewData();
				return;
			}

			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");

			JSONObject dataJSONObject = new JSONObject(data);
			String result = Util.getStringFromJSONObject(dataJSONObject, "result");

			if (result.equals("101")) {
				List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
				String friendList = Util.getStringFromJSONObject(dataJSONObject, "friends");
				jsonParseFriendList(friendList, friendInfos);
				log("jsonParseGetFriendList:" + mFriendInfos.size());

				// mFriendInfos is cleared and refilled instead of replaced, because the click
				// listener and onActivityResult both index this same list object.
				mFriendInfos.clear();
				for (int i = 0; i < friendInfos.size(); i++) {
					mFriendInfos.add(friendInfos.get(i));
				}

				if (mFriendInfos.size() != 0) {
					friendPageDispFriendListView();
					mFriendPageFriendListLv.setPullLoadEnable(false);
					mFriendListLoadImageAdapter = new FriendListLoadImageAdapter(mContext, mFriendInfos);
					mFriendPageFriendListLv.setAdapter(mFriendListLoadImageAdapter);
					mFriendPageFriendListLv.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));

				} else {
					friendRefreshLoadNewData();
				}

			} else {
				showToast(getString(R.string.getDataFail));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.serverResponseResult));
		}
		onFriendListLoad();
	}

	ViewWait.DataAgainLoadListener mMsgDataLoadListener = new ViewWait.DataAgainLoadListener() {

		@Override
		public void onLoadRefresh() {
			getMsgSenderListHttpRequest();
		}
	}; 

	public void friendRefreshLoadNewData() {
		if (mFriendInfos.size() > 0) {
			friendPageDispFriendListView();
		} else {
			friendPageDispPromptText();
		}
	}

	/**
	 * Fills friendInfos with friends whose getBlack() is 0 and stores every parsed friend,
	 * blacklisted ones included, in the database. The stored list is replaced as a whole. An empty
	 * array clears the table. A null argument returns 0 and leaves the database untouched.
	 */
	private int jsonParseFriendList(String friendList, List<FriendInfo> friendInfos) throws JSONException {
		if (friendList != null && friendInfos != null) {
			List<FriendInfo> allFriendInfos = new ArrayList<FriendInfo>();
			JSONArray array = new JSONArray(friendList);
			int length = array.length();
			if (length >= 1) {
				// 过滤黑名单好友，全部好友存入数据库

				FriendInfo friendInfo;
				for (int i = 0; i < length; i++) {
					JSONObject obj = array.getJSONObject(i);
					friendInfo = FriendManager.jsonFriendInfo(obj);
					if (friendInfo != null) {
						if (friendInfo.getBlack() == 0) {
							friendInfos.add(friendInfo);
						}
						allFriendInfos.add(friendInfo);
					}

				}
				mFriendListDB.deleteFriendList();
				mFriendListDB.batchInsertContent(allFriendInfos);
				// Returns the array length, which counts entries that jsonFriendInfo turned into
				// null, not the number of friends kept.
				return length;
			} else {

				mFriendListDB.deleteFriendList();
			}
		}
		return 0;
	}

	private void friendPageDispFriendListView() {
		showViewWaitBrother(mFriendPageFriendListLv, mFriendWait);
	}

	private void friendPageDispPromptText() {
		showViewWait(mFriendPageFriendListLv, mFriendWait, true);
	}

	private View.OnClickListener mFriendPageViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.mainTabFriend_imgBtn_titleRight:
				hideFriendUnRead();
				UIHelper.enterActivity(mContext, FriendValidateActivity.class);
				break;
			default:
				break;
			}
		}
	};

	private AsyncBitmapLoader.ImageCallBack mImageCallBack = new AsyncBitmapLoader.ImageCallBack() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	// ----------------------设置页面----------------------

	private void initSettingPage() {
		if (mSettingPage != null) {

			TV_ChooseCity = (TextView) mSettingPage.findViewById(R.id.choosecityresult);

			mPersonInfoLl = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_personInfo);
			mPersonInfoLl.setOnClickListener(mSettingPageViewOnClickListener);

			mIdentityAuthLl = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_identityAuth);
			mIdentityAuthLl.setOnClickListener(mSettingPageViewOnClickListener);

			mCarAuthLl = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_carAuth);
			mCarAuthLl.setOnClickListener(mSettingPageViewOnClickListener);

			mDrivingAuthLl = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_drivingAuth);
			mDrivingAuthLl.setOnClickListener(mSettingPageViewOnClickListener);

			mModifyLoginPwdLl = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_modifyLoginPwd);
			mModifyLoginPwdLl.setOnClickListener(mSettingPageViewOnClickListener);

			mModifyPhoneNumberLl = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_modifyPhoneNumber);
			mModifyPhoneNumberLl.setOnClickListener(mSettingPageViewOnClickListener);

			mPrivacySettingLl = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_privacySetting);
			mPrivacySettingLl.setOnClickListener(mSettingPageViewOnClickListener);

			mCreditsExchangeLl = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_creditsExchange);
			mCreditsExchangeLl.setOnClickListener(mSettingPageViewOnClickListener);

			mAboutWeLl = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_aboutWe);
			mAboutWeLl.setOnClickListener(mSettingPageViewOnClickListener);
			
			mBlackFriendLl = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_blackFriend);
			mBlackFriendLl.setOnClickListener(mSettingPageViewOnClickListener);

			mExitBtn = (Button) mSettingPage.findViewById(R.id.btn_mainTabSetting_exit);
			mExitBtn.setOnClickListener(mSettingPageViewOnClickListener);

			mHeadImgIv = (ImageView) mSettingPage.findViewById(R.id.iv_mainTabSetting_headImg);
			
			mchoosecity = (LinearLayout) mSettingPage.findViewById(R.id.ll_mainTabSetting_choosecity);
			mchoosecity.setOnClickListener(mSettingPageViewOnClickListener);
			
			// A bitmap returned at once is shown directly. Otherwise the default image is set, and
			// mImageCallBack assigns any bitmap delivered later.
			Bitmap bitmap = mAsyncBitmapLoader.loadBitmap(mHeadImgIv, mHeadImgUrl, mImageCallBack);
			if (bitmap != null) {
				mHeadImgIv.setImageBitmap(bitmap);
			} else {
				mHeadImgIv.setImageResource(R.drawable.friend_list_item_image_default);
			}

			mNameTv = (TextView) mSettingPage.findViewById(R.id.tv_mainTabSetting_name);
			mNameTv.setText(mNickname);

			mIdentityAuthIv = (ImageView) mSettingPage.findViewById(R.id.iv_mainTabSetting_identityAuth);
			mCarAuthIv = (ImageView) mSettingPage.findViewById(R.id.iv_mainTabSetting_carAuth);
			mDrivingAuthIv = (ImageView) mSettingPage.findViewById(R.id.iv_mainTabSetting_drivingAuth);

			// Only status 1 shows the "passed" icon. Statuses 0 and 2 both show the "no" icon.
			if (mCarAuthStatus == 1) {
				mCarAuthIv.setImageResource(R.drawable.setting_auth_car);
			} else {
				mCarAuthIv.setImageResource(R.drawable.setting_auth_car_no);
			}

			if (mIdentityAuthStatus == 1) {
				mIdentityAuthIv.setImageResource(R.drawable.setting_auth_identity);
			} else {
				mIdentityAuthIv.setImageResource(R.drawable.setting_auth_identity_no);
			}

			if (mDrivingLicenseAuthStatus == 1) {
				mDrivingAuthIv.setImageResource(R.drawable.setting_auth_driving);
			} else {
				mDrivingAuthIv.setImageResource(R.drawable.setting_auth_driving_no);
			}
		}
	}

	private void settingPageOnResume() {
		String nickName = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "Nickname", "");
		String headImgUrl = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "HeadImg", "");

		// The settings page is rebuilt only when the stored nickname or head image URL differs
		// from the cached one. A rebuild rebinds every view and reloads the avatar.
		if ((nickName != null && nickName.equals(mNickname))
				&& (headImgUrl != null && headImgUrl.equals(mHeadImgUrl))) {
		} else {
			mNickname = nickName;
			mHeadImgUrl = headImgUrl;
			initSettingPage();
		}
	}

	/**
	 * Record ids are read only for status 2. The auth screens receive them only when they are not
	 * empty. Statuses 0 and 1 leave any earlier value in place.
	 */
	private void initSettingPageData() {
		mCarAuthStatus = CommonSharedPreferences.getPreferenceInt(mContext, "USERINFO", "CarAuthStatus", 0);
		mIdentityAuthStatus = CommonSharedPreferences.getPreferenceInt(mContext, "USERINFO", "IdentityAuthStatus", 0);
		if (mIdentityAuthStatus == 2) {
			mIdentityAuthRecordId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO",
					"IdentityAuthRecordId", "");
		}

		mDrivingLicenseAuthStatus = CommonSharedPreferences.getPreferenceInt(mContext, "USERINFO",
				"DrivingAuthStatus", 0);
		if (mDrivingLicenseAuthStatus == 2) {
			mDrivingLicenseAuthRecordId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO",
					"DrivingAuthRecordId", "");
		}

		mAsyncBitmapLoader = new AsyncBitmapLoader();
		mNickname = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "Nickname", "");
		mHeadImgUrl = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "HeadImg", "");
	}

	private View.OnClickListener mSettingPageViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ll_mainTabSetting_personInfo:
				transfer(PersonInfoActivity.class);
				break;
			case R.id.ll_mainTabSetting_identityAuth:
				// A passed identity check only shows a toast. Otherwise the auth screen opens,
				// with the record id if one is stored.
				if (mIdentityAuthStatus == 1) {
					showToast(getString(R.string.identityAuth_pass_prompt));
				} else {
					// The static field is assigned just before the identity and car auth screens
					// start.
					httpRequestServiceOperate = getHttpRequestServiceOperate();
					Intent intent = new Intent(mContext, AuthInfo_IdentityAuthActivity.class);
					if (!Util.isEmpty(mIdentityAuthRecordId)) {
						intent.putExtra("IdentityAuthRecordId", mIdentityAuthRecordId);
					}
					
					startActivityForResult(intent, REQUESTCODE_IDENTITY_AUTH);
				}
				break;
			case R.id.ll_mainTabSetting_carAuth:
				httpRequestServiceOperate = getHttpRequestServiceOperate();
				transfer(AuthInfo_CarAuthActivity.class);
				break;
			case R.id.ll_mainTabSetting_drivingAuth:
				if (mDrivingLicenseAuthStatus == 1) {
					showToast(getString(R.string.drivingAuth_pass_prompt));
				} else {
					Intent intent = new Intent(mContext, AuthInfo_DrivingAuthActivity.class);
					if (!Util.isEmpty(mDrivingLicenseAuthRecordId)) {
						intent.putExtra("DrivingAuthRecordId", mDrivingLicenseAuthRecordId);
					}
					startActivityForResult(intent, REQUESTCODE_DRIVING_AUTH);
				}
				break;
			case R.id.ll_mainTabSetting_choosecity:
				startIntent(ChooseCityActivity.class);
			    break;
			case R.id.ll_mainTabSetting_modifyLoginPwd:
				startIntent(UpdateUserPassActivity.class);
				log("rl_mainTabSetting_updatepass");
				break;
			case R.id.ll_mainTabSetting_modifyPhoneNumber:
				transfer(Contact_PhoneNumActivity.class);
				break;
			 case R.id.ll_mainTabSetting_blackFriend:
			    transfer(FriendBlackListActivity.class);
			   break;
			case R.id.ll_mainTabSetting_privacySetting:
				startIntent(PrivacySettingActivity.class);
				break;
			case R.id.ll_mainTabSetting_creditsExchange:
				transfer(GiftExchange.class);
				break;
			case R.id.ll_mainTabSetting_aboutWe:
				transfer(Show_version_now.class);
				break;
			// Logging out stops both background services, opens the login screen, clears the saved
			// publish data, blanks the stored session and unticks auto login.
			case R.id.btn_mainTabSetting_exit:
				MarianaApplication application = (MarianaApplication) MainActivity.this.getApplication();
				application.stopGuardService();
				application.stopLocationService();
				showToast(getString(R.string.successLogout));
				transfer(LoginActivity.class);
				clearRoutePublish();// 清除发车时间
				CommonSharedPreferences.setPreferenceString(mContext, "USERINFO", "Session", "");
				CommonSharedPreferences.setPreferenceBoolean(mContext, "USERSETTING", "AutoLogin", false);
				break;
			default:
				break;
			}
		}
	};

	public void clearRoutePublish() {
		CommonSharedPreferences.clearPublishData(mContext);// 清除发车信息
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult requestCode==============");
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 17 is the friend detail screen started from the friend list. The returned
		// "type" decides the change: 0 removes the row at "index", 1 copies the returned
		// FriendInfo into it, and -1 (missing) changes nothing.
		if (17 == requestCode) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					int index = data.getIntExtra("index", 0);
					int type = data.getIntExtra("type", -1);
					// The list may have been refreshed while the detail screen was open, so the
					// returned index is checked against the current size before use.
					if (index >= 0 && index < mFriendInfos.size()) {
						if (type == 0) {
							this.mFriendInfos.remove(index);
							mFriendListLoadImageAdapter.notifyDataSetChanged();
						} else {
							if (type == 1) {

								FriendInfo friendInfo = mFriendInfos.get(index);
								FriendInfo friendInfoTmp = data.getParcelableExtra("FriendInfo");
								// The row is updated only if the friend at that index still has
								// the same id. A reloaded list can put a different friend at the
								// same position.
								if (friendInfo.getId().equals(friendInfoTmp.getId())) {
									friendInfo.set(friendInfoTmp);
									mFriendListLoadImageAdapter.notifyDataSetChanged();
								}
							}

						}
					}
				}
			}
		} else if (REQUESTCODE_IDENTITY_AUTH == requestCode && RESULT_OK == resultCode) {
			// After an auth screen returns OK, the status is reloaded from preferences, and the
			// record id is reloaded too when the status is 2.
			mIdentityAuthStatus = CommonSharedPreferences.getPreferenceInt(mContext, "USERINFO",
					"IdentityAuthStatus", 0);
			if (mIdentityAuthStatus == 2) {
				mIdentityAuthRecordId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO",
						"IdentityAuthRecordId", "");
			}
		} else if (REQUESTCODE_DRIVING_AUTH == requestCode && RESULT_OK == resultCode) {
			mDrivingLicenseAuthStatus = CommonSharedPreferences.getPreferenceInt(mContext, "USERINFO",
					"DrivingAuthStatus", 0);
			if (mDrivingLicenseAuthStatus == 2) {
				mDrivingLicenseAuthRecordId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO",
						"DrivingAuthRecordId", "");
			}
		} else if (23 == requestCode && RESULT_OK == resultCode) {
			if (data == null || mOrderManagerPage == null) {
				return;
			}
			int orderIndex = data.getIntExtra("OrderIndex", -1);
			int routeOrderClassify = data.getIntExtra("RouteOrderClassify", -1);
			RouteOrderInfo routeOrderInfo = data.getParcelableExtra("RouteOrderInfo");

			mOrderManagerPage.updatePageRouteOrderInfos(routeOrderClassify, routeOrderInfo, orderIndex);
		}

	}

	// Activity跳转
	public void startIntent(Class c) {
		Intent intent = new Intent(this, c);
		startActivity(intent);
	}
	
	

	/**
	 * 我定制的路线切换
	 **/
	public void showManagerRoute(int visible) {
		if (visible == 0) {
			mViewRouteManager.setVisibility(View.VISIBLE);
			mViewRouteScan.setVisibility(View.GONE);
			mViewRouteManager.requestData();

		} else {
			mViewRouteManager.setVisibility(View.GONE);
			mViewRouteScan.setVisibility(View.VISIBLE);
			mViewRouteScan.requestScanOtherData();
		}
	}

	/**
	 * Only counts above zero are stored, keyed by count_type as a string (UI_FRIEND 2 becomes
	 * "2"). Entries are never removed here, so a type missing from a later response keeps its old
	 * count.
	 */
	private void jsonParseUnRead(String resultResponse) {
		log("jsonParseUnReadddddddd resultResponse：" + resultResponse);
		JSONObject resultResponseJSONObject;
		try {
			resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject, getString(R.string.getDataFail), true)) {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");

				if (result.equals("101")) {
					JSONArray array = dataJSONObject.getJSONArray("todos");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						int count = obj.getInt("count");
						log("jsonParseUnReadMsg type ====" + obj.getInt("count_type") + ",count;" + count);
						if (count > 0) {
							mUnReadHashMap.put(obj.getString("count_type"), String.valueOf(count));
						}

					}

				}
				// Runs after any accepted server response, even when result is not "101", so a
				// friend count left from an earlier call can still be shown.
				changeMsgwithFriendUnread();
			}
		} catch (JSONException e) {

		}

	}

	// json解析 获取订单数据
	private void jsonParseOrderUnRead(String resultResponse) {
		log("jsonParseOrderUnRead ");
		JSONObject resultResponseJSONObject;
		try {
			resultResponseJSONObject = new JSONObject(resultResponse);
			if (checkServerResponse(resultResponseJSONObject, getString(R.string.getDataFail), true)) {

				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");

				if (result.equals("101")) {
					JSONArray array = dataJSONObject.getJSONArray("orders");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						int count = obj.getInt("count");
						log("jsonParseOrderUnRead type ====" + obj.getInt("type") + ",count;" + count);
						mOrderReadHashMap.put(obj.getString("type"), String.valueOf(count));
					}
				}
				changeOrderUnread();

			}

		} catch (JSONException e) {
		}
	}

	public String intToString(int temp) {
		return String.valueOf(temp);
	}

	public void changeMsgwithFriendUnread() {
		log("changeMsgwithFriendUnread aaa");
		Set<String> key = mUnReadHashMap.keySet();
		for (Iterator<String> st = key.iterator(); st.hasNext();) {
			log("msg firend  key :" + st.next());
		}

		// The friend count is removed as soon as it is shown. A badge appears again only if a
		// later response brings a positive count.
		if (mUnReadHashMap.containsKey(intToString(UI_FRIEND))) {
			log(" changeMsgwithFriendUnread friend count:" + mUnReadHashMap.get(intToString(UI_FRIEND)));
			setFriendUnRead(mUnReadHashMap.get(intToString(UI_FRIEND)));
			mUnReadHashMap.remove(intToString(UI_FRIEND));
		}
	}

	public void saveScreenSize() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		CommonSharedPreferences.setPreferenceInt(mContext, "USERSETTING", "ScreenWidth", screenWidth);
		CommonSharedPreferences.setPreferenceInt(mContext, "USERSETTING", "ScreenHeight", screenHeight);
	}

	/**
	 * Does nothing until the badge view is bound. A count of zero or less hides the badge.
	 */
	public void receiveMsgChangeMsgCount(int text) {
		if (mTvMsgCount != null) {
			if (text > 0) {
				showSomeView(mTvMsgCount);
				mTvMsgCount.setUnreadText(String.valueOf(text));
			} else {
				hideSomeView(mTvMsgCount);
			}
		}
	}

	public void receiveMsgChangeFriendData(String text) {
		setFriendUnRead(text);
	}

	/** 订单列表处理代码 **/

	public void changeOrderUnread() {
		log("changeOrderUnread aaa");
		Set<String> key = mOrderReadHashMap.keySet();
		for (Iterator<String> st = key.iterator(); st.hasNext();) {
			log("changeOrderUnread   key :" + st.next());
		}
		if (hasOrderUnread()) {
			UIHelper.showView(mImgOrderUnRead);
		} else {
			UIHelper.hideView(mImgOrderUnRead);
		}
		mOrderManagerPage.showUnread(mOrderReadHashMap);
	}

	/**
	 * True whenever key "0" exists, even if its stored count is "0". hasOrderUnread also
	 * requires the count to be positive.
	 */
	public boolean isShowOrderUnread() {
		return mOrderReadHashMap.containsKey(intToString(0));
	}
	
	/**
	 * Shows the order tab dot only when type "0" holds a positive count. The parse is safe because
	 * every stored value came from String.valueOf(int). Example: "3" shows the dot, "0" hides it.
	 */
	public boolean hasOrderUnread() {
		boolean result = false;
		if (mOrderReadHashMap.containsKey(intToString(0))) {
			int read = Integer.parseInt(mOrderReadHashMap.get(intToString(0)));
			if (read > 0) {
				result = true;
			}
		}
		return result;
	}

	/** @param text 未读条数 **/
	public void setFriendUnRead(String text) {
		// The same count is shown on both the friend page's new-friend marker and the friend tab
		// badge.
		mNewTextView.setVisibility(View.VISIBLE);
		mNewTextView.setUnreadText(text);

		mTvMsgFriend.setVisibility(View.VISIBLE);
		mTvMsgFriend.setUnreadText(text);
	}

	/**
	 * Hides both friend markers and clears the tab badge's count, so later subtractions start from
	 * zero.
	 */
	public void hideFriendUnRead() {
		mNewTextView.setVisibility(View.GONE);
		mTvMsgFriend.setVisibility(View.GONE);
		mTvMsgFriend.clearData();
	}

	public void showSomeView(View v) {
		v.setVisibility(View.VISIBLE);
	}

	public void hideSomeView(View v) {
		v.setVisibility(View.GONE);

	}

	/**
	 * 扣除已读数量后更新未读提示
	 **/
	public void setMsgUnread(int count, UnReadImage unreadImage) {
		log("setMsg Unread count:" + count);
		if (count > 0) {
			int old = unreadImage.getTextCount();
			if (old > 0) {
				if (old > count) {
					UIHelper.showView(unreadImage);
					unreadImage.setUnreadText((old - count) + "");
				} else {
					UIHelper.hideView(unreadImage);
					unreadImage.clearData();
				}
			}
		}

	}

	/**
	 * Network work runs only if there is an active network and background data is allowed.
	 * Otherwise the user gets a toast and no unread counts are requested.
	 */
	public void getNetData() {

		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info != null && mConnectivity.getBackgroundDataSetting()) {
			// 此处是真正处理网路逻辑运算的地方
			if (mLocationManager == null) {
				mLocationManager = LocationManagerProxy.getInstance(mContext);
			}
			// Location updates arrive at most every 5000 ms and after at least 10 m of movement.
			// This activity is the listener.
			mLocationManager.requestLocationUpdates("lbs", 5 * 1000, 10, this);

			// The progress dialog shown here is closed only in onLocationChanged, once a non-null
			// location arrives.
			showProgressDialog();

			// Clearing the chosen city makes onResume fall back to the located city until the user
			// picks a city again.
			MarianaApplication.choosecity = "";
			getMsgWithFriendUnReadHttp();
			getMsgOrderUnReadHttp();

		} else {
			showToast("请连接网络");
		}

	}

	/** Tab 字体变色 **/
	public void changeBottomTextColor(int selectIndex) {

		log("changeBottomTextColor  : seleectIndex :" + selectIndex);
		// Text views are indexed 0 to 4. Index 2 uses the route colour, the selected index uses
		// the select colour, and all others are white. An index outside 0 to 4 leaves every tab
		// white.
		for (int i = 0; i < mBottomAllText.length; i++) {

			if (selectIndex == i) {
				if (selectIndex == 2) {
					mBottomAllText[i].setTextColor(this.mContext.getResources().getColor(
							R.color.main_tab_route_text_selector));
				} else {
					mBottomAllText[selectIndex].setTextColor(this.mContext.getResources().getColor(
							R.color.bottom_text_color_select));
				}
			} else {
				mBottomAllText[i].setTextColor(Color.WHITE);
			}
		}
	}


	/**** Tab切换页面设置 ******/
	public void setCurrentItem(int position, boolean flag) {
		log("init setcurrent position:" + position);

		int currentPosition = mTabPager.getCurrentItem();
		// The current item is read both before and after, so the animation uses the position the
		// pager actually settled on, not the one requested.
		mTabPager.setCurrentItem(position, flag);

		int nextPosition = mTabPager.getCurrentItem();
		log("after : setCurrentItem currentPosition:" + currentPosition + ",next:" + nextPosition);
		log("after mTabWidth " + this.mTabWidth + ",current x :" + ((nextPosition - currentPosition) * this.mTabWidth));

		// The cursor slides from the old page's offset to the new one. Example: a tab width of 270
		// moving from page 0 to page 2 animates x from 0 to 540. If setCurrentItem does not move
		// the pager, start and end are equal.
		int s = currentPosition * mTabWidth;
		int s2 = nextPosition * mTabWidth;
		Animation animation = new UnderlineTranslateAnimation(s, s2, 0, 0);
		mTabCursorImg.startAnimation(animation);

	}

	/*** Viepage 监听变化 *******/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {

			// Each page refreshes its data when it is selected. currIndex records the page so
			// onResume can refresh the same one.
			switch (position) {
			case 0:
				position_ui = UI_MESSAGE;
				msgPageOnResume();
				break;
			case 1:
				firstDispFriendPage();
				position_ui = UI_FRIEND;
				break;
			case 2:
				UIHelper.showView(mViewRouteManager);
				UIHelper.hideView(mViewRouteScan);
				mViewRouteManager.requestData();
				position_ui = UI_ROUTE;
				break;
			case 3:
				settingPageOnResume();
				break;

			default:
				break;
			}

			position_ui = UI_SETTING;
			currIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	
	protected ViewWait mMsgWait;
	ViewWait.DataAgainLoadListener mFriendDataLoadListener = new ViewWait.DataAgainLoadListener() {
		/**
		 * 超时或异常后,再次请求数据
		 */
		@Override
		public void onLoadRefresh() {
			showViewWait(mFriendPageFriendListLv, mFriendWait, false);
			getFriendListHttpRequest();
		}
	};
	/** 动画移动类 **/
	private class UnderlineTranslateAnimation extends TranslateAnimation {
		/**
		 * setFillAfter keeps the cursor at the end position. Without it, the cursor would jump
		 * back when the animation ends.
		 */
		public UnderlineTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
			this.setFillAfter(true);
		}

	}

	/** 百分比 从0--1 **/
	private class UnderlineTranslateAnimation2 extends TranslateAnimation {

		/**
		 * Here x values are fractions of the parent width, from 0 to 1, and y values are fractions
		 * of the view's own height.
		 */
		public UnderlineTranslateAnimation2(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(Animation.RELATIVE_TO_PARENT, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta,
					Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
			this.setFillAfter(true);
		}
	}

	/**
	 * 未读消息广播接收器
	 */
	class UnreadMsgBroadcastReceiver extends BroadcastReceiver {
		/**
		 * "type" 1 refetches the chat sender list and "type" 2 refetches the unread counts. Other
		 * numbers are ignored. A non-numeric type is reported in a toast.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			String msg = intent.getStringExtra("intentMsgData");
			log("UnreadMsgBroadcastReceiver -- onReceive intent =" + intent);
			log("UnreadMsgBroadcastReceiver -- onReceive msg =" + msg);
			try {
				JSONObject msgJSONObject = new JSONObject(msg);
				String type = Util.getStringFromJSONObject(msgJSONObject, "type");
				log("onReceive type ==== " + type);
				int messageType = Integer.parseInt(type);
				switch (messageType) {
				// 聊天消息
				case 1:
					getMsgSenderListHttpRequest();
					break;
				case 2:
					getMsgWithFriendUnReadHttp();
					break;
				default:
					break;
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NumberFormatException e2) {
				e2.printStackTrace();
				log("exception:" + e2.getMessage());
				Toast.makeText(mContext, e2.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/* -----------------------------定位------------------- */

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only a non-null location updates the located city and closes the progress dialog.
		if (location != null) {
			MarianaApplication.localcity = location.getCity();
			closeProgressDialog();
		}
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Reloads the sender list and the unread badge from the database whenever the interlocutor
	 * table changes.
	 */
	class InterlocutorInfoDbChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			log("InterlocutorInfoDbChangeBroadcastReceiver -- onReceive");
			
			msgPageGetInterlocutorRecordFromDB();
			if (mMsgSenderInfo.size() != 0) {
				mMsgSenderListLoadImageAdapter.notifyDataSetChanged();
				msgPageDispMsgSenderListView();
			} else {
				msgPageDispPromptText(getString(R.string.noData));
			}
		}
	}



	private void ShowDeleteDialog(int indext){
		// Same offset as the item click listener: the long-click position is one ahead of
		// mMsgSenderInfo, so indext 1 deletes element 0.
		final InterlocutorInfo msgInfo = mMsgSenderInfo.get(indext-1);
		new AlertDialog.Builder(mContext)
		.setTitle(getString(R.string.app_name))
		.setItems(R.array.chatActivity_deleteDialog_item,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				switch (which) {
				// Item 0 deletes the contact and its messages from both tables. Reloading from the
				// database then updates the list and the badge together.
				case 0:
					mMsgInterlocutorInfoDB.deleteMsg(msgInfo.getFriendId());//删除联系人
					mMsgInfoDB.deleteMsg(msgInfo.getFriendId());//删除消息表
					msgPageGetInterlocutorRecordFromDB();
					mMsgSenderListLoadImageAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		})
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
	}
	

}
