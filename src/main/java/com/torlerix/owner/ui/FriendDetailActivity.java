/*
 * Shows one user's profile screen. It reads a FriendInfo from the launching Intent, then fetches
 * the full profile and the user's published routes through FriendManager, and fills in the name,
 * rating, certification badges, phone number and a paged route list. Every network call carries a
 * string tag, and the HttpRequestListeners callbacks route each response to a parser or to
 * dealParse by that tag. The flags mIsFriend and mIsBlcak are shared state: they are set from the
 * profile or from operation results, and then changeFriendState redraws the title menu button, the
 * popup and the bottom buttons from them. Deleting, blacklisting, removing from the blacklist and
 * adding go through a confirm dialog whose OK callback sends the request, and outcomes are handed
 * back to the caller with setResult.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.FriendPublishRouteListAdapter;
import com.torlerix.owner.api.FriendManager;
import com.torlerix.owner.db.MsgInfoDB;
import com.torlerix.owner.db.MsgInterlocutorInfoDB;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.FormatCheck;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.StringUtils;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.DialogFactory;
import com.torlerix.owner.widget.FriendPopup;
import com.torlerix.owner.widget.MyListView;
import com.torlerix.owner.widget.TitleBar;
import com.torlerix.owner.widget.ViewWait;
import com.torlerix.owner.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetailActivity extends BaseActivity implements
		TitleBar.OperationListener, HttpRequest.HttpRequestListeners, View.OnClickListener {
	private static final int CERTED_SUCCSS = 1;
	private FriendInfo friendInfo;
	/**
	 * Values for type_friend, chosen in initFriendSomeState by whether getIsFriend() is 1.
	 */
	public static final int STRANGER_DETAIL = 0;
	public static final int FRIEND_DETAIL = 1;
	private int type_friend = FRIEND_DETAIL;
	/**
	 * Starts true and is replaced once the profile arrives; it picks the full or masked phone
	 * display, whether the title menu button shows and whether the add button shows.
	 */
	private boolean mIsFriend = true;

	/*
	 * 
	 * 个人详细资料界面
	 */
	private View mRootView;
	private Button mBtnSendBtn;
	private Button mBtnAddBtn;
	private FriendPopup mFriendPopup;
	private TextView mTvRouteCount;
	private LinearLayout mRouteLayout;
	private LinearLayout mLiContent;
	private ImageView mImagePhoneCerted;// 手机认证
	private ImageView mImageIdcardCerted;// 身份证认证
	private ImageView mImageCarCerted;// 车辆认证
	private ImageView mImageDrivingCerted;// 驾驶证认证
	private TextView mTvPhoneCerted;// 手机 认证
	private TextView mTvIdcardCerted;// 身份证认证
	private TextView mTvCarCerted;// 车辆认证
	private TextView mTvDrivingCerted;// 驾驶证认证
	private LinearLayout mCarAuthLinearLayout;// 车辆认证
	private LinearLayout mDrivingAuthLinearLayout;// 驾驶证认证
	private LinearLayout mLiCarLayout;// 车辆icon

	private ImageView mFriendPhoto;
	private TextView mFriendName;
	private RatingBar mFriendRatingBar;
	/**
	 * True when the profile's getBlack() is 1 or after a successful blacklist request;
	 * showFriendPopup and showBottomView test it before mIsFriend, so it takes precedence.
	 */
	private boolean mIsBlcak;
	private String mRouteCount;
	/**
	 * Filled in initCerterdData, which reads indexes 0 and 2 through 7, so the array resource
	 * needs at least eight entries.
	 */
	private String[] mAuthArray;// 认证提示语
	private LinearLayout mLinearContact;

	public FriendInfo getFriendInfo() {
		return friendInfo;
	}

	public void setFriendInfo(FriendInfo friendInfo) {
		this.friendInfo = friendInfo;
	}

	public FriendManager getFriendManager() {
		return mFriendManager;
	}

	private FriendManager mFriendManager;

	/**
	 * 朋友好ID
	 */
	private String mFriendId;
	/**
	 * The row position the caller passed in; it is sent back under "index" in the delete and
	 * rename result Intents.
	 */
	private int mFriendIndex;

	public String getFriendId() {
		return mFriendId;
	}

	/**
	 * Null until the avatar bitmap is available; a tap on the avatar opens the viewer only when
	 * this is set.
	 */
	private Bitmap mFriendBitmap;
	private ViewWait mFriendWait;
	private MyListView mRoutePageMyRouteListLv;
	/**
	 * One-based page of routes to request; getMyRouteListHttpRequest reads this field, so callers
	 * set it before calling.
	 */
	private int mRoutePagePageNumber;
	/**
	 * Page size, set to 20 in initViews and compared with the first page's route count to decide
	 * whether load-more stays on.
	 */
	private int mRoutePagePageItems;
	private LinearLayout mLinerCancel;
	private TextView mBtnCall;
	private MsgInfoDB mMsgInfoDB;
	private MsgInterlocutorInfoDB mMsgInterlocutorInfoDB;
	/*
	 * 路线列表适配器
	 */
	private FriendPublishRouteListAdapter mMyRouteListAdapter;
	/*
	 * 线路表
	 */
	private List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
	/**
	 * 用户评分
	 */
	private RatingBar mUserRating;
	private TextView mUserName;
	/**
	 * 头像地址
	 */
	private String mFriendImgUrl;
	/**
	 * 对话框
	 */
	private DialogFactory dialogFactory;

	/*
	 * 
	 * 路线列表监听
	 */
	private XListView.IXListViewListener mMyRouteListIXListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Pull-to-refresh restarts at page 1, which makes jsonParseGetMyRouteList clear
			// mRoutes and build a new adapter.
			mRoutePagePageNumber = 1;
			getMyRouteListHttpRequest(mRoutePagePageNumber);

		}

		@Override
		public void onLoadMore() {
			// The page is advanced before the request because the request reads the field; after
			// page 1, the next load asks for page 2 and its routes are appended.
			mRoutePagePageNumber++;
			getMyRouteListHttpRequest(mRoutePagePageNumber);

		}
	};

	public void getIntentData() {
		// The launching Intent must carry a "FriendInfo" parcelable. Its id is kept in mFriendId
		// because friendInfo is replaced when the profile response arrives.
		friendInfo = getIntent().getParcelableExtra("FriendInfo");
		mFriendId = friendInfo.getFriendId();
		// Defaults to 0 when the caller passes no index.
		mFriendIndex = getIntent().getIntExtra("index", 0);

	}

	/**
	 * 
	 * 创建管理及弹出对话框
	 */
	public void initManager() {
		// The manager reports every request event back to this activity, so it must exist before
		// getNetData sends anything.
		mFriendManager = new FriendManager(this);
		mFriendManager.setHttpRequestListeners(this);
		mFriendPopup = new FriendPopup(this);

		// The popup's confirm dialog sends its OK press to the same listener that the add-friend
		// dialog in onClick uses.
		mFriendPopup.setDialogFactoryListener(mDialogFactoryOkClickListener);
	}

	/**
	 * okbutton 监听
	 */
	public DialogFactory.DialogFactoryOkClickListener mDialogFactoryOkClickListener = new DialogFactory.DialogFactoryOkClickListener() {

		@Override
		public void okOnClickListener(int type) {
			log("mDialogFactoryOkClickListener type");
			// The type is the dialog id given to showDialog: 2 comes from the cancel-blacklist row
			// and 3 from the add button. Each case sends its request with the tag that
			// beforeHttpRequest and receiveResponse later match.
			switch (type) {
			case 0: {
				mFriendManager.deleteFriend(mFriendId, "deleteFriend");
			}
				break;
			case 1: {
				mFriendManager.pullFriendToBlack(mFriendId, "pullFriendToBlack");
			}
				break;
			case 2: {
				mFriendManager.cancelBlack(mFriendId, "cacelFriendBlack");
			}
				break;
			case 3: {
				mFriendManager.addFrined(mFriendId, "addFriend");
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFirstBtnListener() {

		}
	};
	/*
	 * 数据加载监听
	 */
	ViewWait.DataAgainLoadListener mFriendDataLoadListener = new ViewWait.DataAgainLoadListener() {
		@Override
		public void onLoadRefresh() {
			// Retrying from the wait view fetches only the profile again, not the route list.
			getFriendDetail();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		// The order of the calls below matters: initViews parses the friend id from the Intent
		// data, and the views and the manager must exist before the requests go out and their
		// callbacks touch them.
		setContentView(R.layout.friend_detail_activity);
		// 获取Intent
		getIntentData();
		// 创建管理
		initManager();
		// 初始化view
		initViews();
		// 请求网络
		getNetData();
	}

	public void showContent() {
		showViewWaitBrother(mLiContent, mFriendWait);
	}

	public void showRefreshView() {
		showViewWait(mLiContent, mFriendWait, true);
	}

	public void getNetData() {
		getFriendDetail();
		// Both requests are sent together; their responses arrive separately and are told apart by
		// tag in receiveResponse.
		firstDispRoutePage();
	}

	private void loadUserPhoto() {
		log("@@@@@load UserPhotot url:" + friendInfo.getHeadImgUrl());
		// If the loader returns a bitmap, it is shown at once. Otherwise the default image shows
		// until imageLoad fires and stores the bitmap in mFriendBitmap.
		mFriendBitmap = new AsyncBitmapLoader().loadBitmap(mFriendPhoto,
				friendInfo.getHeadImgUrl(), new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						log("load user photo bitmap===" + bitmap);
						mFriendBitmap = bitmap;
						mFriendPhoto.setImageBitmap(bitmap);
					}
				});
		if (mFriendBitmap == null) {
			mFriendPhoto.setImageResource(R.drawable.friend_list_item_image_default);
		} else {
			mFriendPhoto.setImageBitmap(mFriendBitmap);
		}
	}

	/**
	 * 
	 * 改变朋友状态 显示菜单，是否显示黑名单 bottomview显示
	 */
	public void changeFriendState() {
		// Callers set mIsBlcak and mIsFriend first. These three calls then redraw the title
		// button, keep the popup's blacklist state in step and choose the bottom buttons from
		// those flags.
		showFriendPopup();
		changeBlackState(mIsBlcak);
		showBottomView(mIsBlcak);
	}

	private void initFriendSomeState() {
		// Only the value 1 counts as friend or blacklisted; any other value gives the stranger or
		// not-blacklisted state.
		if (1 == friendInfo.getIsFriend()) {
			this.type_friend = FriendDetailActivity.FRIEND_DETAIL;
			this.mIsFriend = true;
		} else {
			this.type_friend = FriendDetailActivity.STRANGER_DETAIL;
			this.mIsFriend = false;
		}
		if (1 == friendInfo.getBlack()) {
			mIsBlcak = true;
		} else {
			mIsBlcak = false;
		}
	}

	private void initFriendData() {
		log("initFriendData: friendInfo:" + friendInfo);
		// The flags are set first because initData chooses the phone format from mIsFriend and
		// changeFriendState chooses the buttons from both flags.
		initFriendSomeState();
		initData();
		loadUserPhoto();
		changeFriendState();
	}

	private void initViews() {

		mLiContent = (LinearLayout) this.findViewById(R.id.li_content);
		mFriendWait = (ViewWait) findViewById(R.id.viewWait);
		mFriendWait.setNetDataLoadListener(mFriendDataLoadListener);
		if (mFriendTop != null) {
			this.setTitleBar(mContext.getString(R.string.detail_info), this);
			mFriendTop.setRightBtnIsHide(View.GONE);
		}
		mBtnCall = (TextView) this.findViewById(R.id.btn_friendDetail_call);
		mLinearContact = (LinearLayout) findViewById(R.id.li_friendDetail_contact);
		// The friend id must parse as an integer here. The contact row is made visible only for
		// ids of 20000 or more, and operationEvent tests the same threshold.
		if (Integer.valueOf(friendInfo.getFriendId()) >= 20000) {
			mLinearContact.setVisibility(View.VISIBLE);
		}
		mLinearContact.setOnClickListener(this);
		// ratingbar
		mUserName = (TextView) this.findViewById(R.id.tv_freindDeatil_name);
		mUserRating = (RatingBar) this.findViewById(R.id.rating_freindDeatil);
		mUserRating.setVisibility(View.GONE);
		// 路线分页
		mRoutePagePageNumber = 1;
		mRoutePageMyRouteListLv = (MyListView) findViewById(R.id.lv_friendDetail_routlist);
		mRoutePageMyRouteListLv
				.setXListViewListener(mMyRouteListIXListViewListener);
		// A first page with fewer routes than this count turns off load-more.
		mRoutePagePageItems = 20;

		mRoutePageMyRouteListLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The click position is reduced by one before indexing mRoutes, so
						// position 1 opens mRoutes.get(0).
						final int index = position - 1;
						final String routeId = mRoutes.get(index).getLineId();

						// Routes without a line id are ignored.
						if (!Util.isEmpty(routeId)) {
							UIHelper.showRouteDetail(FriendDetailActivity.this,
									mContext, routeId, index, 0);
						}

					}
				});
		// routecount
		mTvRouteCount = (TextView) this
				.findViewById(R.id.tv_freindDeatil_totalroute);
		mRootView = findViewById(R.id.rootView);
		mBtnSendBtn = (Button) this.findViewById(R.id.btn_friendDetail_send);
		mBtnSendBtn.setOnClickListener(this);
		mBtnAddBtn = (Button) this.findViewById(R.id.btn_friendDetail_addFriend);
		mBtnAddBtn.setOnClickListener(this);
		mLinerCancel = (LinearLayout) this
				.findViewById(R.id.li_friendDetail_cancel);
		mLinerCancel.setOnClickListener(this);
		mRouteLayout = (LinearLayout) this
				.findViewById(R.id.li_friendDetail_route);
		mFriendPhoto = (ImageView) this
				.findViewById(R.id.iv_freindDeatil_userphoto);
		mFriendPhoto.setOnClickListener(this);
		// 认证信息
		mImagePhoneCerted = (ImageView) this
				.findViewById(R.id.iv_friendDetail_phoneauth);
		mImageIdcardCerted = (ImageView) this
				.findViewById(R.id.iv_friendDetail_idcardauth);
		mImageCarCerted = (ImageView) this
				.findViewById(R.id.iv_friendDetail_carauth);
		mImageDrivingCerted = (ImageView) this
				.findViewById(R.id.iv_friendDetail_drivingauth);
		mTvPhoneCerted = (TextView) this
				.findViewById(R.id.tv_friendDetail_phoneauth);
		mTvIdcardCerted = (TextView) this
				.findViewById(R.id.tv_friendDetail_idcardauth);
		mTvCarCerted = (TextView) this
				.findViewById(R.id.tv_friendDetail_carauth);
		mTvDrivingCerted = (TextView) this
				.findViewById(R.id.tv_friendDetail_ownerauth);

		mCarAuthLinearLayout = (LinearLayout) this
				.findViewById(R.id.li_friendDeatail_carauth);
		mDrivingAuthLinearLayout = (LinearLayout) this
				.findViewById(R.id.li_friendDeatail_drivingauth);
		mLiCarLayout = (LinearLayout) this.findViewById(R.id.li_car);
	}

	/**
	 * 
	 * 初始化认证信息
	 */
	public void initCerterdData() {
		// 获取认证字符数组
		mAuthArray = this.getResources()
				.getStringArray(R.array.friend_auth_message);

		// The phone badge and mAuthArray[0] are set without any check; every other badge depends
		// on a flag being 1.
		mImagePhoneCerted.setImageResource(R.drawable.auth_phone);
		showCeredText(mTvPhoneCerted, mAuthArray[0]);

		if (1 == friendInfo.getCertedIdcard()) {
			showCertedImage(mImageIdcardCerted,
					this.getResources().getDrawable(R.drawable.auth_identity));
			showCeredText(mTvIdcardCerted, mAuthArray[2]);
		} else {
			showCertedImage(mImageIdcardCerted,
					this.getResources().getDrawable(R.drawable.auth_identity_no));
			showCeredText(mTvIdcardCerted, mAuthArray[3]);
		}
		// 非车主显示
		log("userType===" + friendInfo.getUserType());
		// For user type "2", the car and driving rows and the car icon row are hidden, and their
		// badges are left unset.
		if ("2".equals(friendInfo.getUserType())) {
			showOrHideCertedLayout(mCarAuthLinearLayout, View.GONE);
			showOrHideCertedLayout(mDrivingAuthLinearLayout, View.GONE);
			UIHelper.hideView(mLiCarLayout);
		} else {
			if (1 == friendInfo.getCertedCarId()) {
				showCertedImage(mImageCarCerted,
						this.getResources().getDrawable(R.drawable.auth_car));
				showCeredText(mTvCarCerted, mAuthArray[4]);
			} else {
				showCertedImage(mImageCarCerted,
						this.getResources().getDrawable(R.drawable.auth_car_no));
				showCeredText(mTvCarCerted, mAuthArray[5]);
			}
			if (1 == friendInfo.getCertedDriving()) {
				showCertedImage(mImageDrivingCerted,
						this.getResources().getDrawable(R.drawable.auth_driving));
				showCeredText(mTvDrivingCerted, mAuthArray[6]);
			} else {
				showCertedImage(mImageDrivingCerted, this.getResources()
						.getDrawable(R.drawable.auth_driving_no));
				showCeredText(mTvDrivingCerted, mAuthArray[7]);
			}
		}
	}

	public void initData() {
		// 设置名字
		mUserName.setText(friendInfo.getName());
		// 设置信誉
		if (!Util.isEmpty(friendInfo.getCreditScore())) {
			log("initData scorle:" + friendInfo.getCreditScore());
			mUserRating.setRating(Util.getUserratingStar(Integer
					.parseInt(friendInfo.getCreditScore())));

		}
		// 设置认证
		initCerterdData();
		// Friends see the full formatted number; everyone else sees the version with the middle
		// hidden.
		if (mIsFriend) {
			mBtnCall.setText(FormatCheck.formatPhoneNumber(friendInfo
					.getPhone()));
		} else {
			mBtnCall.setText(Util.hidePhoneMiddleText(friendInfo.getPhone()));
		}

	}

	public void udpateBottomText(String text) {
		mBtnSendBtn.setText(text);
	}

	public void showOrHideCertedLayout(View v, int visible) {
		v.setVisibility(visible);
	}

	public void showCertedImage(ImageView image, Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	public void showCeredText(TextView t, String msg) {
		t.setText(msg);
	}

	public void showRouteLayout(int size) {
		// Sizes of zero or below hide the route section.
		if (size > 0) {
			mRouteLayout.setVisibility(View.VISIBLE);
		} else {
			mRouteLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 第一个路线Page
	 */
	private void firstDispRoutePage() {
		mRoutePagePageNumber = 1;
		getMyRouteListHttpRequest(mRoutePagePageNumber);
	}

	public void getFriendDetail() {
		// The "getFriendDetail" tag must match the strings tested in beforeHttpRequest,
		// receiveResponse and errorResponse.
		mFriendManager.getFriendDetail(friendInfo.getFriendId(),
				"getFriendDetail");
	}

	/*
	 * 
	 * 关闭线路List加载
	 */
	private void onMyRouteListLoad() {
		// Both indicators are stopped whichever gesture started the load.
		mRoutePageMyRouteListLv.stopRefresh();
		mRoutePageMyRouteListLv.stopLoadMore();
	}

	private void getMyRouteListHttpRequest(int pageNumber) {
		final String api = "/line/publish";
		log("loginHttpRequest : api = " + api + ", page = " + pageNumber
				+ ", count = " + mRoutePagePageItems);
		// The request takes its page from the mRoutePagePageNumber field, sent together with the
		// page size under the "getMyRouteList" tag.
		mFriendManager.getFriendPubroute(mFriendId, mRoutePagePageNumber,
				mRoutePagePageItems, "getMyRouteList");
	}

	@Override
	public void backEvent() {
		this.finish();
	}

	@Override
	public void operationEvent(View v) {
		log("@@@@@@@@ operationEvent");
		// preShow runs before the entries change. The delete entry is chosen by blacklist state,
		// and for ids below 20000 both delete and blacklist entries are removed before the popup
		// is anchored to the root view.
		mFriendPopup.preShow();
		mFriendPopup.showorHideDele(mIsBlcak);
		if (Integer.valueOf(friendInfo.getFriendId()) < 20000) {
			mFriendPopup.hideDeleteAndBlacklist();
		}
		// 点击显示弹出窗口
		mFriendPopup.showPopup(mRootView);

	}

	/**
	 * 
	 * 显示朋友的一些状态 1:作为黑名单 2：作为朋友 3：非朋友，列表。
	 */
	public void showFriendPopup() {
		log("showFriendPopup :" + mIsBlcak + ",isFriend:" + mIsFriend);
		// The blacklist check comes first, so a blacklisted user keeps the menu button even when
		// mIsFriend is false.
		if (mIsBlcak) {
			mFriendTop.setRightBtnIsHide(View.VISIBLE);
			mFriendTop.setRightBtn(R.drawable.friend_btn_title_right_bg);
		} else if (mIsFriend) {
			mFriendTop.setRightBtnIsHide(View.VISIBLE);
			mFriendTop.setRightBtn(R.drawable.friend_btn_title_right_bg);
		} else {
			// 陌生人，隐藏菜单按钮
			mFriendTop.setRightBtnIsHide(View.GONE);
		}

	}

	@Override
	public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
		log("beforeHttpRequest() ...");
		// Only the delete, blacklist and cancel-blacklist operations show a blocking progress
		// dialog. The profile load shows the wait view without its retry state, and the route and
		// add-friend requests show neither.
		if ("deleteFriend" == requestTag
				|| "pullFriendToBlack" == requestTag
				|| "cacelFriendBlack" == requestTag) {
			showProgressDialog();
		} else if ("getFriendDetail" == requestTag) {
			showViewWait(mLiContent, mFriendWait, false);
		}
	}

	@Override
	public void receiveResponse(HttpRequest httpRequest, String requestTag,
			String resultResponse) {
		log("receiveResponse() ...");
		// The profile goes to jsonParseFriendDetail, the routes to jsonParseGetMyRouteList, and
		// the four friend operations to dealParse. Any other tag is ignored.
		if ("getFriendDetail" == requestTag) {
			log("get deatil:" + resultResponse);
			closeProgressDialog();
			jsonParseFriendDetail(resultResponse);
		} else if ("getMyRouteList" == requestTag) {
			jsonParseGetMyRouteList(resultResponse);
		} else if ("deleteFriend" == requestTag) {
			dealParse(resultResponse, requestTag);
		} else if ("pullFriendToBlack" == requestTag) {
			dealParse(resultResponse, requestTag);
		} else if ("cacelFriendBlack" == requestTag) {
			dealParse(resultResponse, requestTag);
		}else if ("addFriend" == requestTag) {
			log("add friend :"+resultResponse);
			dealParse(resultResponse, requestTag);
		}
	}

	public void dealParse(String resultResponse, String requestTag) {
		// Closes the dialog opened in beforeHttpRequest; parseOperation then applies the result
		// with the operation's success and failure texts.
		closeProgressDialog();
		final String success = getString(R.string.operateSuccess);
		final String error = getString(R.string.operateFail);
		parseOperation(resultResponse, success, error, requestTag);
	}

	@Override
	public void errorResponse(HttpRequest httpRequest, String requestTag) {
		log("errorResponse() ...");
		// Every failure shows the connection toast. A failed profile load switches to the retry
		// view, and a failed route page after the first turns off load-more before both list
		// indicators are stopped.
		if ("deleteFriend" == requestTag
				|| "pullFriendToBlack" == requestTag
				|| "cacelFriendBlack" == requestTag) {
			closeProgressDialog();
		} else if ("getFriendDetail" == requestTag) {
			closeProgressDialog();
			showRefreshView();
		}
		showToast(getString(R.string.serverConnectError));
		if ("getMyRouteList" == requestTag) {
			if (mRoutePagePageNumber != 1) {
				mRoutePageMyRouteListLv.setPullLoadEnable(false);
			}
			onMyRouteListLoad();
		}
	}

	public void jsonParseFriendDetail(String resultResponse) {
		try {
			final JSONObject resultResponseJSONObject = new JSONObject(
					resultResponse);
			// When checkServerResponse returns false, this method does nothing more.
			if (checkServerResponse(resultResponseJSONObject,
					getString(R.string.getDataFail), true)) {
				final String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				log("jsonParse get friend list:" + data);
				final JSONObject dataJSONObject = new JSONObject(data);
				final String result = Util.getStringFromJSONObject(
						dataJSONObject, "result");
				// Only result "101" loads the profile; any other result switches to the retry view
				// with a failure toast.
				if (result.equals("101")) {
					showContent();
					JSONObject user = dataJSONObject.getJSONObject("profile");
					// The parsed profile replaces the Intent's FriendInfo, and the id from the
					// Intent is set back on it, so later requests and result Intents keep the same
					// id.
					friendInfo = FriendManager.jsonFriendInfo(user);
					friendInfo.setFriendId(mFriendId);
					initFriendData();
				} else {
					showRefreshView();
					showToast(getString(R.string.getDataFail));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
		}
	}

	private void jsonParseGetMyRouteList(String resultResponse) {
		try {
			final JSONObject resultResponseJSONObject = new JSONObject(
					resultResponse);
			if (checkServerResponse(resultResponseJSONObject,
					getString(R.string.getDataFail), true)) {
				final String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				final JSONObject dataJSONObject = new JSONObject(data);
				final String result = Util.getStringFromJSONObject(
						dataJSONObject, "result");
				if (result.equals("101")) {
					// Page 1 replaces the list and the route count text; later pages append to
					// mRoutes and refresh the existing adapter.
					if (mRoutePagePageNumber == 1) {
						mRoutes.clear();
						mRouteCount = dataJSONObject.getString("count");
						mTvRouteCount.setText("共 进行了" + mRouteCount
								+ "条线路");
						final String routeList = Util
								.getStringFromJSONObject(dataJSONObject,
										"lines");
						jsonParseMyRouteList(routeList);

						if (mRoutes.size() != 0) {
							// Load-more stays on only when the first page is full: with 20 per
							// page, 12 routes turn it off and 20 leave it on.
							if (mRoutePagePageItems > mRoutes.size()) {
								mRoutePageMyRouteListLv.setPullLoadEnable(false);
							} else {
								mRoutePageMyRouteListLv.setPullLoadEnable(true);
							}
							mMyRouteListAdapter = new FriendPublishRouteListAdapter(
									mContext, mRoutes);
							mRoutePageMyRouteListLv
									.setAdapter(mMyRouteListAdapter);
							mRoutePageMyRouteListLv
									.setRefreshTime(DateUtils
											.formateMillisecond(System
													.currentTimeMillis()));
						} else if (mMyRouteListAdapter != null) {
							// An empty first page keeps the earlier adapter, which now reads the
							// cleared list.
							mMyRouteListAdapter.notifyDataSetChanged();
						}
					} else {
						final String routeList = Util
								.getStringFromJSONObject(dataJSONObject,
										"lines");
						// Zero parsed routes on a later page means the end was reached, so
						// load-more is turned off and a notice is shown.
						if (jsonParseMyRouteList(routeList) == 0) {
							mRoutePageMyRouteListLv.setPullLoadEnable(false);
							showToast(getString(R.string.noMoreRoute));
						} else {
							mMyRouteListAdapter.notifyDataSetChanged();
						}
					}
				} else if (mRoutePagePageNumber != 1) {
					mRoutePageMyRouteListLv.setPullLoadEnable(false);
					showToast(getString(R.string.getDataFail));
				}
			} else {
				// On a rejected envelope the indicators are stopped here and the method returns,
				// skipping the shared stop at the end.
				if (mRoutePagePageNumber != 1) {
					mRoutePageMyRouteListLv.setPullLoadEnable(false);
				}
				onMyRouteListLoad();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			if (mRoutePagePageNumber != 1) {
				mRoutePageMyRouteListLv.setPullLoadEnable(false);
				showToast(getString(R.string.getDataFail));
			}
		}
		// Reached after success, after a non-101 result and after a caught parse error, so the
		// list's refresh or load-more indicator also ends on those paths.
		onMyRouteListLoad();
	}

	private int jsonParseMyRouteList(String routeList) {
		// Returns the number of routes appended. After the loop, i equals the array length; a null
		// string or an empty array gives 0; and any exception gives 0 with a toast, even though
		// routes added before it stay in mRoutes.
		int i = 0;
		int x = 0;
		try {
			if (routeList != null) {
				JSONArray array = new JSONArray(routeList);
				log("arrrayayy" + array.toString());
				x = array.length();
				if (x < 1) {
					i = 0;
				} else {
					for (i = 0; i < x; i++) {
						// Each field is copied by key with Util.getStringFromJSONObject into a new
						// RouteInfo, which is appended to the list the adapter shows.
						JSONObject obj = array.getJSONObject(i);
						RouteInfo route = new RouteInfo();
						route.setLineId(Util.getStringFromJSONObject(obj,
								"line_id"));
						route.setUserId(Util.getStringFromJSONObject(obj,
								"user_id"));
						route.setCarId(Util.getStringFromJSONObject(obj,
								"car_id"));
						route.setLineTime(Util.getStringFromJSONObject(obj,
								"line_time"));
						route.setLineFee(Util.getStringFromJSONObject(obj,
								"line_fee"));
						route.setLineSeats(Util.getStringFromJSONObject(obj,
								"line_seats"));
						route.setLineSex(Util.getStringFromJSONObject(obj,
								"line_sex"));
						route.setLineSmoke(Util.getStringFromJSONObject(obj,
								"line_smoke"));
						route.setLineBag(Util.getStringFromJSONObject(obj,
								"line_bag"));
						route.setLinePet(Util.getStringFromJSONObject(obj,
								"line_pet"));
						route.setLineCreated(Util.getStringFromJSONObject(obj,
								"line_created"));
						route.setLineNote(Util.getStringFromJSONObject(obj,
								"line_note"));
						route.setOriginal(Util.getStringFromJSONObject(obj,
								"original"));
						route.setDestination(Util.getStringFromJSONObject(obj,
								"destination"));
						mRoutes.add(route);
					}
				}
			}
		} catch (Exception e) {
			log(e.toString());
			showToast(getString(R.string.getDataFail));
			i = 0;
		}
		return i;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_freindDeatil_userphoto: {
			// The viewer opens only when a bitmap is loaded and the SD card check passes; the
			// width, height and first pixel are only logged.
			if (mFriendBitmap != null && Util.checkSDCard()) {
				Intent i = new Intent(mContext, ImageShowerActivity.class);
				int x = mFriendBitmap.getWidth();
				int y = mFriendBitmap.getHeight();
				int z = mFriendBitmap.getPixel(0, 0);
				log("iv_freindDeatil_userphoto iv_freindDeatil_userphoto x:"
						+ x + ",y==" + y + ",z:" + z);
				mFriendImgUrl = friendInfo.getHeadImgUrl();
				if (!Util.isEmpty(mFriendImgUrl)) {
					// The file name is the part of the avatar URL after the last slash, so
					// ".../head/photo.jpg" gives "photo.jpg", which is appended to the image root
					// path. The viewer gets that path, not the bitmap.
					String bitmapName = mFriendImgUrl.substring(mFriendImgUrl
							.lastIndexOf("/") + 1);
					String filePath = Util.getImageRootPath() + bitmapName;
					i.putExtra("BitmapPath", filePath);
					mContext.startActivity(i);
				}

			}
		}
			break;
		case R.id.li_friendDetail_contact: {
			if (friendInfo != null
					&& !StringUtils.isEmpty(friendInfo.getPhone())) {
				UIHelper.callPhone(this, friendInfo.getPhone());
			}
		}
			break;
		case R.id.btn_friendDetail_send: {
			log("btn_friendDetail_send mFriendInfo ======");
			// 与好友聊天
			Intent intent = new Intent(mContext, ChatActivity.class);
			Bundle bundle = new Bundle();
			// Passes the current friendInfo, which is the loaded profile once the detail response
			// has been parsed.
			bundle.putParcelable("FriendInfo", friendInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
			break;
		case R.id.btn_friendDetail_addFriend: {
			// The dialog is created on first use and wired to the shared OK listener; type 3 leads
			// to the addFriend request.
			if (dialogFactory == null) {
				dialogFactory = new DialogFactory(mContext,
						mContext.getResources());
				dialogFactory
						.setDialogFactoryListener(mDialogFactoryOkClickListener);
			}
			dialogFactory.showDialog(3);

		}
			break;
		case R.id.li_friendDetail_cancel: {
			// Type 2 leads to the cancel-blacklist request through the shared OK listener.
			mFriendPopup.showDialog(2);
		}
			break;
		default:
			break;
		}
	}

	public void parseOperation(String resultResponse, String success,
			String fail, String type) {
		try {
			JSONObject object = parseServerData(resultResponse);
			// When parseServerData returns null, nothing is shown.
			if (object != null) {
				String resultStr = object.getString("result");
				// "101" is treated as success for every operation. For addFriend it only shows the
				// toast and leaves the flags unchanged.
				if ("101".equals(resultStr)) {
					showToast(success);
					// 处理好友黑名单转换
					if ("pullFriendToBlack" == type) {
						mIsBlcak = true;
						mIsFriend = false;
						changeFriendState();
					} else if ("cacelFriendBlack" == type) {
						// After removal from the blacklist the user is treated as a stranger, and
						// the caller receives RESULT_OK with an empty Intent.
						mIsBlcak = false;
						mIsFriend = false;
						changeFriendState();
						Intent i = new Intent();
						setResult(RESULT_OK, i);
					} else if ("deleteFriend" == type) {
						// 返回结果并发送广播
						Intent i = new Intent();
						// The caller receives type 0 with this user's index. Locally stored
						// messages for the id are deleted, and a broadcast carrying the id is sent
						// before the screen closes.
						i.putExtra("type", 0);
						i.putExtra("index", mFriendIndex);

						setResult(RESULT_OK, i);
						mMsgInfoDB = new MsgInfoDB(mContext);
						mMsgInterlocutorInfoDB = new MsgInterlocutorInfoDB(
								mContext);
						mMsgInfoDB.deleteMsg(mFriendId);
						mMsgInterlocutorInfoDB.deleteMsg(mFriendId);
						Intent intent2 = new Intent(
								"MARIANA_OWNER_DELETE_FRIEND_BROADCAST");
						intent2.putExtra("friendId", mFriendId);
						sendBroadcast(intent2);
						this.finish();
					}
				} else {
					// 添加好友
					if ("addFriend" == type) {
						// For addFriend, a code other than "101" shows no failure toast: "126"
						// switches to friend state and shows the full phone number, while "128"
						// and any other code change nothing.
						if ("126".equals(resultStr)) {
							// 重新设置状态
							mIsBlcak = false;
							mIsFriend = true;
							changeFriendState();
							mBtnCall.setText(FormatCheck
									.formatPhoneNumber(friendInfo.getPhone()));
						} else if ("128".equals(resultStr)) {
						}
					} else {
						// 显示错误信息
						showToast(fail);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.json_parse_exception), e);
			showToast(getString(R.string.json_parse_exception));
		}

	}

	/**
	 * 改变黑名单状态
	 * 
	 * @param black
	 */
	public void changeBlackState(boolean black) {
		// Keeps the popup's blacklist state equal to mIsBlcak.
		mFriendPopup.setCurrentBlak(black);
		mIsBlcak = black;
	}

	public void showBottomView(boolean black) {
		// On one's own profile all three bottom controls are hidden. Otherwise a blacklisted user
		// gets only the cancel row, and anyone else gets the send button, plus the add button when
		// not a friend.
		if (mFriendId
				.equals(Util.getCurrentLoginUserId(mContext))) {
			log("bottom view is self ");
			UIHelper.hideView(mLinerCancel);
			UIHelper.hideView(mBtnSendBtn);
			UIHelper.hideView(mBtnAddBtn);

		} else if (black) {
			UIHelper.showView(mLinerCancel);
			UIHelper.hideView(mBtnSendBtn);
			UIHelper.hideView(mBtnAddBtn);
		} else {
			UIHelper.hideView(mLinerCancel);
			UIHelper.showView(mBtnSendBtn);
			// 根据是否为朋友决定加好友
			if (mIsFriend) {
				UIHelper.hideView(mBtnAddBtn);
			} else {
				UIHelper.showView(mBtnAddBtn);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("requestCode==============");
		super.onActivityResult(requestCode, resultCode, data);
		// 修改备注名后返回
		if (16 == requestCode && RESULT_OK == resultCode) {
			String memoName = data.getStringExtra("friendName");
			friendInfo.setFriendName(memoName);
			mUserName.setText(friendInfo.getName());
			Intent i = new Intent();
			i.putExtra("type", 1);
			i.putExtra("FriendInfo", friendInfo);
			i.putExtra("index", mFriendIndex);

			setResult(RESULT_OK, i);
		}
	}

}
