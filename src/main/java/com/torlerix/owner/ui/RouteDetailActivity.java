/*
 * Shows the detail of one route whose id comes in the "lineid" intent extra: it posts
 * "/line/detail", parses the JSON reply into a RouteInfo and fills the header, start and end
 * points, time, seats, fee, repeat days and a tab area. While loading or after a failed load, a
 * wait or prompt area replaces the content, and tapping the prompt retries the load. The title
 * bar's operation button opens a dialog whose listener sends route operations through
 * RouteManager, each under its own request tag. One shared listener object receives the detail
 * request and every operation, and picks its handling by that tag. Most handlers read mRoute,
 * which only jsonGetRouteDetail sets after a successful parse.
 */
package com.torlerix.owner.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerix.owner.R;
import com.torlerix.owner.api.RouteDetailActivityHttpRequest;
import com.torlerix.owner.api.RouteManager;
import com.torlerix.owner.entity.PublishPersonInfo;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.StringUtils;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.PersonInfoView;
import com.torlerix.owner.widget.RouteDetailRightTopDialog;
import com.torlerix.owner.widget.RouteDetailTabDescribe;
import com.torlerix.owner.widget.RouteDetailTabLeaveWordList;
import com.torlerix.owner.widget.RouteDetailTabOrderList;
import com.torlerix.owner.widget.RouteDetailTabRouteDirection;
import com.torlerix.owner.widget.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs both the "lineid" and "RouteIndex" intent extras, otherwise it finishes in onCreate before
 * any view is bound.
 */
public class RouteDetailActivity extends BaseActivity {

	// 个人头像信息
	private PersonInfoView mPersonInfoView;
	// 内容区域
	private LinearLayout mContentAreaLl;
	// 状态(第一次进入，没有网络)提示区域
	private LinearLayout mUpdateAreaLl;
	// 状态(第一次进入，没有网络)提示文本
	private TextView mUpdatePromptTv;
	// 状态(第一次进入，没有网络)等待Progress
	private ProgressBar mWaitPb;

	// 行程编号
	private String mLineId;
	// 行程信息
	private RouteInfo mRoute;
	// 行程在列表中的位置
	private int mRouteIndex;
	private int mRouteState;

	/**
	 * Built in initView with the same mHttpRequestListeners as the detail request, so operation
	 * replies come back through receiveResponse and are told apart by their tag.
	 */
	private RouteManager mRouteManager;

	// 内容区域，包含Tab切换
	private LinearLayout mLiRouteContent;

	// 行程开始，行程结束
	private TextView mStartTv, mEndTv;
	// 行程时间,行程人数，行程金额
	private TextView mStartTimeTv, mSeatTv, mCostTv;
	private LinearLayout mLeaveWordLl, mOrderListLl;
	private Button mRouteDirectionLl, mDetailDescribeLl;
	private TextView mRepeatTv; // 每周或者个别天
	private LinearLayout mRepeatLl;
	private TextView mStartAddressTv, mEndAddressTv;
	private LinearLayout mStartLl, mEndLl, mPassLl;

	private TextView mPassTv;
	private LinearLayout mPassAreaLl;

	private Button mBottomBtn;
	private Button mNextStepBtn;

	private ImageView mRouteWayImageView;

	/**
	 * Passed to startActivityForResult in transferUpdatePublishRouteActivty and checked again in
	 * onActivityResult before the detail is reloaded.
	 */
	public static final int ACTIVITY_REQUESTCODE_UPDATE_ROUTE = 1;
	private Bundle mSavedInstanceState;

	/**
	 * Holds only the latest detail request; getRouteDetailHttpRequest stops and drops the previous
	 * one before it sends a new one.
	 */
	private HttpRequest mGetRouteDetailRequest;
	/**
	 * getWeekText compares a five-entry repeat list against these values with containsAll, so
	 * their order does not matter.
	 */
	private String[] weeks = { "1", "2", "3", "4", "5" };

	/**
	 * Page positions shared by MyOnPageChangeListener and the route-direction click, which moves
	 * the pager to this page.
	 */
	private static final int ROUTE_DIRECTION_PAGE_INDEX = 1;
	private static final int DETAIL_DESCRIBE_PAGE_INDEX = 0;
	private static final int LEAVE_WORD_PAGE_INDEX = 2;
	private static final int ORDER_LIST_PAGE_INDEX = 3;

	/**
	 * Last page reported to onPageSelected; it is updated only after the switch on the new page
	 * has run.
	 */
	private int mCurrIndex = 0;

	private ViewPager mMyViewPager;

	private ArrayList<View> mPageList;

	private RouteDetailTabDescribe mDetailDescribeTab;
	private RouteDetailTabLeaveWordList mLeaveWordTab;
	private RouteDetailTabOrderList mOrderListTab;
	private RouteDetailTabRouteDirection mRouteDirectionTab;
	private ImageView mImageLock;
	private ImageView mImageRepeat;

	// 请求取消网络的对象
	private RouteDetailActivityHttpRequest mRouteDetailActivityHttpRequest;

	// Tab页面适配器
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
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
	protected void onCreate(Bundle savedInstanceState) {
		// The base flags are set before setContentView; initData is checked before initView so
		// that an activity with bad extras finishes without binding views or starting a request.
		super.onCreate(savedInstanceState);
		setIsBindHttpRequestService(true);
		setHasTop(true);
		setContentView(R.layout.route_detail);

		if (!initData(savedInstanceState)) {
			this.finish();
		} else
			initView();
	}

	// 初始化进入前传递信息
	private boolean initData(Bundle savedInstanceState) {
		boolean bFinally = false;

		mLineId = getIntent().getStringExtra("lineid");
		if (!Util.isEmpty(mLineId)) {
			mRouteIndex = getIntent().getIntExtra("RouteIndex", -1);
			if (mRouteIndex != -1) {
				mSavedInstanceState = savedInstanceState;
				bFinally = true;
			}
		}

		return bFinally;
	}

	/**
	 * Binds every view and click listener first and sends the detail request last, so the wait
	 * area and content views already exist when beforeHttpRequest and the reply handlers use them.
	 */
	private void initView() {

		mContentAreaLl = (LinearLayout) findViewById(R.id.ll_routeDetail_contentArea);
		mUpdateAreaLl = (LinearLayout) findViewById(R.id.ll_routeDetail_updateArea);
		mUpdatePromptTv = (TextView) findViewById(R.id.tv_routeDetail_updatePrompt);
		mWaitPb = (ProgressBar) findViewById(R.id.pb_routeDetail_wait);

		mRouteManager = new RouteManager(this);
		mRouteManager.setHttpRequestListeners(mHttpRequestListeners);

		mImageLock = (ImageView) findViewById(R.id.iv_Routelock);
		mImageRepeat = (ImageView) findViewById(R.id.iv_RouteRepeat);

		mLiRouteContent = (LinearLayout) findViewById(R.id.li_routeDetailContent);

		mRouteWayImageView = (ImageView) findViewById(R.id.iv_route_way);
		mRouteWayImageView.setOnClickListener(mOnClickListener);
		mRouteWayImageView.setVisibility(View.GONE);

		// 标题
		setTitleBar(getString(R.string.routeDetail), mOperationListener);
		setTitleBarRightBtnHide(false, getString(R.string.apostrophe));
		// 默认隐藏右上角操作按钮，行程加载成功后显示
		UIHelper.hideView(mFriendTop.getOpationBtn());

		mStartTv = (TextView) findViewById(R.id.tv_routeDetail_start);
		mEndTv = (TextView) findViewById(R.id.tv_routeDetail_end);
		mStartTimeTv = (TextView) findViewById(R.id.tv_routeDetail_startTime);
		mSeatTv = (TextView) findViewById(R.id.tv_routeDetail_seat);
		mCostTv = (TextView) findViewById(R.id.tv_routeDetail_cost);

		// TAB
		mLeaveWordLl = (LinearLayout) findViewById(R.id.ll_routeDetail_leaveWord);
		mLeaveWordLl.setOnClickListener(mOnClickListener);
		mOrderListLl = (LinearLayout) findViewById(R.id.ll_routeDetail_orderList);
		mOrderListLl.setOnClickListener(mOnClickListener);
		mRouteDirectionLl = (Button) findViewById(R.id.ll_routeDetail_routeDirection);
		mRouteDirectionLl.setOnClickListener(mOnClickListener);
		mDetailDescribeLl = (Button) findViewById(R.id.ll_routeDetail_detailDescribe);
		mDetailDescribeLl.setOnClickListener(mOnClickListener);

		mBottomBtn = (Button) findViewById(R.id.btn_routeDetail_bottomBtn);
		mBottomBtn.setOnClickListener(mOnClickListener);

		mRepeatTv = (TextView) findViewById(R.id.tv_routeDetail_repeat);
		mRepeatLl = (LinearLayout) findViewById(R.id.ll_routeDetail_repeat);
		mStartAddressTv = (TextView) findViewById(R.id.tv_routeDetail_startAddress);
		mEndAddressTv = (TextView) findViewById(R.id.tv_routeDetail_endAddress);
		mStartLl = (LinearLayout) findViewById(R.id.ll_routeDetail_start);
		mStartLl.setOnClickListener(mOnClickListener);
		mEndLl = (LinearLayout) findViewById(R.id.ll_routeDetail_end);
		mEndLl.setOnClickListener(mOnClickListener);

		mPassLl = (LinearLayout) findViewById(R.id.ll_routeDetail_pass);
		mPassLl.setOnClickListener(mOnClickListener);
		mPassAreaLl = (LinearLayout) findViewById(R.id.ll_routeDetail_passArea);
		mPassAreaLl.setVisibility(View.GONE);
		mPassTv = (TextView) findViewById(R.id.tv_routeDetail_pass);

		getRouteDetailHttpRequest(mLineId);
	}

	// 头像信息的一些渲染
	public void initPublishInfo(PublishPersonInfo publishPersonInfo) {
		if (mPersonInfoView == null) {
			mPersonInfoView = new PersonInfoView(this, mContext);
		}
		mPersonInfoView.setmCertedCarId(publishPersonInfo.getCertedCarId());
		mPersonInfoView.setmCertedDriving(publishPersonInfo.getCertedDriving());
		mPersonInfoView.setmCertedIdcard(publishPersonInfo.getCertedIdcard());
		mPersonInfoView.setCredit(Util.getUserratingStar(Integer
				.parseInt(publishPersonInfo.getCredit())));
		mPersonInfoView.setmHeadImgURL(publishPersonInfo.getHeadImgUrl());
		mPersonInfoView.setmName(publishPersonInfo.getNickName());
		mPersonInfoView.setmUserId(publishPersonInfo.getUserId());
		// 开始加载界面，初始化内部控件
		mPersonInfoView.initView();
	}

	/*------------------- 处理Tab切换---------------------*/
	public void showTabBackGround(int numResouceL, int numResouceR) {
		mDetailDescribeLl.setBackgroundResource(numResouceL);
		mRouteDirectionLl.setBackgroundResource(numResouceR);
	}

	/**
	 * Swaps the wait or prompt area for the content, shows the operation button, then fills the
	 * fields from the route. The first pass entry is used as the start and the last entry as the
	 * end, so a one-entry list shows the same point twice. The tab views are rebuilt on every
	 * call.
	 */
	private void dispRouteDetailContentArea(final RouteInfo route) {
		log("dispRouteDetailContentArea dispRouteDetailContentArea");
		if (route == null) {
			dispUpdateAreaPromptText();
		}

		mUpdateAreaLl.setVisibility(View.GONE);
		mContentAreaLl.setVisibility(View.VISIBLE);
		UIHelper.showView(mFriendTop.getOpationBtn());

		// 初始化顶部详情头像信息
		initPublishInfo(route.getPublishPersonInfo());

		// 起点，终点信息渲染
		if (route.getRoutePassList() != null
				&& route.getRoutePassList().size() > 0) {
			// 起点信息
			mStartTv.setText(route.getRoutePassList().get(0)
					.getCircleAndAddress(mContext));
			// A POI address line is shown under an end point only when that point has one, and is
			// hidden otherwise so that an earlier load's text does not remain.
			String poiPoint = route.getRoutePassList().get(0).getPoiAddress();
			if (!Util.isEmpty(poiPoint)) {
				mStartAddressTv.setText(poiPoint);
				mStartAddressTv.setVisibility(View.VISIBLE);
			} else
				mStartAddressTv.setVisibility(View.GONE);

			// 终点信息
			mEndTv.setText(route
					.getRoutePassList()
					.get(route.getRoutePassList().size() - 1)
					.getCircleAndAddress(mContext));

			poiPoint = route.getRoutePassList()
					.get(route.getRoutePassList().size() - 1).getPoiAddress();
			if (!Util.isEmpty(poiPoint)) {
				mEndAddressTv.setText(poiPoint);
				mEndAddressTv.setVisibility(View.VISIBLE);
			} else
				mEndAddressTv.setVisibility(View.GONE);

			// 途经信息
			String strPass = route.getPassCircleAndAddress(mContext);
			if (!Util.isEmpty(strPass)) {
				mPassTv.setText(strPass);
				mPassAreaLl.setVisibility(View.VISIBLE);
			} else
				mPassAreaLl.setVisibility(View.GONE);
		}
		log("route time: idispaly " + route);
		// 行程时间
		mStartTimeTv.setText(mRoute.getFormatLineTime(mContext));

		// 座位
		mSeatTv.setText(route.getLineSeats() + "人同行");
		// 费用
		int fee = Util.parseRouteFeeInt(mRoute.getLineFee());
		mCostTv.setText("" + fee);

		// 判断是重复模式还是单次模式
		int isrepeat = route.getRepeat();

		// Only a repeat value of 1 shows the day row, and a null week list hides the row again;
		// any other value is treated as a one-off route.
		if (1 == isrepeat) {
			mImageRepeat.setVisibility(View.GONE);
			// 第几天重复全部显示
			mRepeatLl.setVisibility(View.VISIBLE);
			List<String> set = mRoute.getRouteWeeks();
			if (set == null) {
				mRepeatLl.setVisibility(View.GONE);
			} else {
				String reStr = getWeekText(set);
				mRepeatTv.setText(reStr);
			}
		} else {
			// 表示单次
			mImageRepeat.setVisibility(View.GONE);
			mRepeatLl.setVisibility(View.GONE);
		}

		hideLockImage();
		// The line status is a numeric string; Integer.parseInt throws on anything else before the
		// tabs are built.
		showBottomTextByrouteState(Integer.parseInt(route.getLineStatus()));

		// 留言Tab的初始化
		mLeaveWordTab = new RouteDetailTabLeaveWordList(mContext,
				route.getLeaveWordList());

		mOrderListTab = new RouteDetailTabOrderList(mContext,
				route.getOrderList());

		mRouteDirectionTab = new RouteDetailTabRouteDirection();
		mDetailDescribeTab = new RouteDetailTabDescribe(mContext, route);

		ViewGroup.LayoutParams la = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Clearing first keeps a reload from stacking a second describe view; the describe tab is
		// the one shown by default.
		mLiRouteContent.removeAllViews();
		mLiRouteContent.addView(mDetailDescribeTab, la);
	}

	/**
	 * Removes the click listener so that taps during loading do not start a second request.
	 */
	private void dispUpdateAreaWaitProgressBar() {
		mContentAreaLl.setVisibility(View.GONE);
		mUpdateAreaLl.setVisibility(View.VISIBLE);
		mUpdateAreaLl.setOnClickListener(null);
		mUpdatePromptTv.setVisibility(View.GONE);
		mWaitPb.setVisibility(View.VISIBLE);
	}

	/**
	 * Registers the shared click listener so that a tap on this area reaches the
	 * ll_routeDetail_updateArea case and resends the detail request.
	 */
	private void dispUpdateAreaPromptText() {
		mContentAreaLl.setVisibility(View.GONE);
		mUpdateAreaLl.setVisibility(View.VISIBLE);
		mUpdateAreaLl.setOnClickListener(mOnClickListener);
		mWaitPb.setVisibility(View.GONE);
		mUpdatePromptTv.setVisibility(View.VISIBLE);
	}

	/** 获取行程的主要信息 **/
	public void getRouteDetailHttpRequest(String lineId) {
		if (!Util.isEmpty(lineId)) {

			String api = "/line/detail";
			log("getRouteDetailHttpRequest : api = " + api + ", lineid = "
					+ lineId);

			// 首先取消上一次请求
			if (mGetRouteDetailRequest != null) {
				mGetRouteDetailRequest.stopRequest();
				mGetRouteDetailRequest = null;
			}

			mGetRouteDetailRequest = new HttpRequest(mContext, api,
					new BasicNameValuePair("lineid", lineId));
			// The tag must match the "getRouteDtail" string in all three listener callbacks
			// exactly, including its spelling, or the reply is ignored.
			mGetRouteDetailRequest.setRequestTag("getRouteDtail");
			mGetRouteDetailRequest
					.setHttpRequestListeners(this.mHttpRequestListeners);
			mGetRouteDetailRequest.sendRequest();

		}
	}

	/*****************************************************************/
	/*********************** 网络操作部分 ***********************************/
	/*****************************************************************/

	/**
	 * 网络获取行程详情
	 * **/
	@Override
	public void onReceiveHttpRequestResponse(String httpTag, long time,
			String responseResult, Parcelable extendParam) {
		super.onReceiveHttpRequestResponse(httpTag, time, responseResult,
				extendParam);
		if (RouteDetailActivity.class.getSimpleName().equals(httpTag)) {
			if (mRouteDetailActivityHttpRequest != null
					&& time == mRouteDetailActivityHttpRequest.getTime()) {
				closeProgressDialog();
				if ("HttpRequestConnectError".equals(responseResult)) {
					showToast(getString(R.string.serverConnectError));
				} else {
					jsonGetRouteDetail(responseResult);
				}
			}
		}
	}

	/**
	 * 处理获取行程的详情
	 */
	private void jsonGetRouteDetail(final String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(
					resultResponse);
			if (!checkServerResponse(resultResponseJSONObject, null, true)) {
				dispUpdateAreaPromptText();
			} else {
				String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject,
						"result");
				if (result.equals("101")) {// 101表示正常
					JSONObject lineObj = dataJSONObject
							.getJSONObject("line");
					// 解析行程
					mRoute = RouteInfo.jsonRoute(lineObj);
					if (mRoute != null) {
						dispRouteDetailContentArea(mRoute);
					} else {
						dispUpdateAreaPromptText();
					}
				} else {
					dispUpdateAreaPromptText();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult), e);
			dispUpdateAreaPromptText();
		}
	}

	/** 控制底部按钮信息 **/
	public void showBottomTextByrouteState(int state) {
		log("showBottomTextByrouteState lineId :" + mRoute.getLineId()
				+ ",state:" + mRoute.getLineStatus());
		// 根据行程的状态信息来显示底部文字
		switch (state) {
		case 1:
			mBottomBtn.setText(getString(R.string.startCarPooling));
			break;
		case 2:
			// 行程被司机临时取消
			mBottomBtn.setText(getString(R.string.route_recover));
			break;
		case 3:
			mBottomBtn.setText(getString(R.string.startCarPooling));
			break;
		case 4:
		case 5:
			// 显示重新发布
			mBottomBtn.setText(getString(R.string.re_publish));
			break;

		default:
			break;
		}
	}

	/**
	 * 处理右上角对话框中各项操作的返回结果
	 * **/
	public void jsonParseOperation(String requestTag, final String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(
					resultResponse);
			if (!checkServerResponse(resultResponseJSONObject, null, true)) {
				dispUpdateAreaPromptText();
			} else {
				String data = Util.getStringFromJSONObject(
						resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject,
						"result");
				log("result:;" + result);
				if ("setCommonRoute".equals(requestTag)) {
					// 设置成功之后改变显示
					if (mRoute.getLineCommon() == 0)
						mRoute.setLineCommon(1);// 0改变成1
					else
						mRoute.setLineCommon(0);// 1改变0
					mRightTopDialog.setRoute(mRoute);
					dealSetCommon(result);
				}

				if ("canAccept".equals(requestTag)) {
					if ("101".equals(result)) {
						showToast("设置成功");
						mRoute.setCanBook(1);
					} else
						showToast("设置失败");
					hideLockImage();
				}
				if ("cancelAccept".equals(requestTag)) {
					if ("101".equals(result)) {
						showToast("设置成功");
						mRoute.setCanBook(0);
					} else
						showToast("设置失败");
					hideLockImage();
				}
				if ("cancelRoute".equals(requestTag)) {
					if ("101".equals(result)) {
						showToast("删除成功");
					} else
						showToast("删除失败");
					this.finish();
				}
				if ("pauseRoute".equals(requestTag)) {
					dealSetCommon(result);
				}
				if ("lockRoute".equals(requestTag)) {
					dealSetCommon(result);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Only the result "101" counts as success; a null or any other value shows the failure toast.
	 */
	public void dealSetCommon(String result) {
		if ("101".equals(result)) {
			showToast("设置成功");
		} else
			showToast("设置失败");

	}

	/**
	 * Dispatches the three request callbacks by tag: the detail load uses the inline wait and
	 * prompt areas, while operations use the progress dialog. "setCommonRoute" appears only in
	 * receiveResponse, so it shows no progress dialog before sending.
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if ("getRouteDtail".equals(requestTag)) {
				dispUpdateAreaWaitProgressBar();
			} else if ("canAccept".equals(requestTag)
					|| "cancelAccept".equals(requestTag)
					|| "shareRoute".equals(requestTag)
					|| "cancelRoute".equals(requestTag)
					|| "pauseRoute".equals(requestTag)
					|| "lockRoute".equals(requestTag)) {
				showProgressDialog();
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag,
				String resultResponse) {
			log("receiveResponse() ... requestTag ==" + requestTag);
			if ("getRouteDtail".equals(requestTag)) {
				jsonGetRouteDetail(resultResponse);
			} else if ("canAccept".equals(requestTag)
					|| "cancelAccept".equals(requestTag)
					|| "shareRoute".equals(requestTag)
					|| "cancelRoute".equals(requestTag)
					|| "pauseRoute".equals(requestTag)
					|| "lockRoute".equals(requestTag)
					|| "setCommonRoute".equals(requestTag)) {
				closeProgressDialog();
				jsonParseOperation(requestTag, resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			if ("getRouteDtail".equals(requestTag)) {
				dispUpdateAreaPromptText();
			}

			else if ("canAccept".equals(requestTag)
					|| "cancelAccept".equals(requestTag)
					|| "shareRoute".equals(requestTag)
					|| "cancelRoute".equals(requestTag)
					|| "pauseRoute".equals(requestTag)
					|| "lockRoute".equals(requestTag)) {
				closeProgressDialog();

			}
			// Runs for every tag, including tags not matched above, after any area or dialog
			// change.
			showToast(getString(R.string.net_error));
		}
	};

	/************** Tab业务处理 *****************/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case DETAIL_DESCRIBE_PAGE_INDEX: {
				// mCurrIndex可能指向 LeaveWordTab OrderTab
				if (mCurrIndex == LEAVE_WORD_PAGE_INDEX
						|| mCurrIndex == ORDER_LIST_PAGE_INDEX) {
				}
				if (mDetailDescribeTab != null) {
					mDetailDescribeTab.onResume();
				}

				break;
			}
			case ROUTE_DIRECTION_PAGE_INDEX: {
				if (mCurrIndex == LEAVE_WORD_PAGE_INDEX
						|| mCurrIndex == ORDER_LIST_PAGE_INDEX) {
				}
				break;
			}
			}
			mCurrIndex = arg0;
		}
	}

	/************** end *****************/
	// 点击事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The update area retries the load; the way image, start, pass and end views open
			// RouteWayActivity with mRoute; the tab buttons swap the single child of
			// mLiRouteContent; the bottom button acts on the parsed line status.
			switch (v.getId()) {

			case R.id.ll_routeDetail_updateArea: // 状态(第一次进入，没有网络)区域被单击
				getRouteDetailHttpRequest(mLineId);
				break;
			case R.id.iv_route_way: // 行程路线按钮被单击
			case R.id.ll_routeDetail_start:
			case R.id.ll_routeDetail_pass:
			case R.id.ll_routeDetail_end: {
				// 进入路线界面
				Intent i = new Intent(mContext, RouteWayActivity.class);
				i.putExtra("Route", mRoute);
				startActivity(i);
			}
				break;

			case R.id.ll_routeDetail_detailDescribe: { // 详细描述按钮被点击
				mLiRouteContent.removeAllViews();
				mLiRouteContent.addView(mDetailDescribeTab);
				break;
			}
			case R.id.ll_routeDetail_leaveWord: { // 留言列表按钮被点击
				mLiRouteContent.removeAllViews();
				mLiRouteContent.addView(mLeaveWordTab);
				break;
			}
			case R.id.ll_routeDetail_orderList: { // 乘客列表按钮被单击
				mLiRouteContent.removeAllViews();
				mLiRouteContent.addView(mOrderListTab);
				break;
			}
			// Moves the pager only when one exists, but swaps the tab backgrounds in either case.
			case R.id.ll_routeDetail_routeDirection: {
				if (mMyViewPager != null) {
					mMyViewPager.setCurrentItem(ROUTE_DIRECTION_PAGE_INDEX);
				}
				showTabBackGround(R.drawable.route_detail_tabbtn,
						R.drawable.route_detail_tabbtn_f);
				break;
			}
			case R.id.btn_routeDetail_bottomBtn: {
				// 根据行程状态处理底部按钮
				int RouteState = Integer.parseInt(mRoute.getLineStatus());
				dealSthByRouteState(RouteState);
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * 标题栏事件回调
	 */
	private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener() {
		// The operation button shows the right-top dialog through showDialog; the back button
		// finishes this activity.
		@Override
		public void operationEvent(View v) { // 操作按钮被单击
			// 显示右上角对话框
			showDialog(DIALOG_ID_RIGHT_TOP_DAILOG);
		}

		@Override
		public void backEvent() {
			RouteDetailActivity.this.finish(); // finish当前Activity
		}
	};

	private static final int DIALOG_ID_RIGHT_TOP_DAILOG = 1;

	/**
	 * For the right-top id the custom dialog is built and shown here directly and null is
	 * returned, so the framework keeps no managed dialog and this runs again on each showDialog
	 * call. Its buttons are hidden for a start already past: any-date routes never hide them,
	 * any-time routes compare only the date, and other routes compare the full time with the
	 * current time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_RIGHT_TOP_DAILOG: {
			log("onCreate Dialgoggddddddddddddddddd mRoute :" + mRoute);
			if (mRoute != null) {
				mRightTopDialog = new RouteDetailRightTopDialog(mContext,
						R.style.RightTopDialog);
				mRightTopDialog.setRoute(mRoute);
				mRightTopDialog.setMoreListener(mMoreListener);
				mRightTopDialog.showDialog();

				// 判断是否过期,预发布,或者不限制发车时间
				if (mRoute.isAnyDate()) {
					mRightTopDialog.setHideBtn(false);
				} else if (mRoute.isAnyTime()) {
					// 日期
					String mLineTimeRoute = StringUtils
							.subStringEndString(mStartTimeTv.getText()
									.toString(), " ");
					Date currDate = DateUtils
							.parseDateStringTwo(mLineTimeRoute);
					// Date.getYear counts from 1900, so adding 1900 gives the full year, while
					// getMonth stays zero-based, with January as 0, when passed to isBeforeDate.
					int year = currDate.getYear() + 1900;
					int month = currDate.getMonth();
					int day = currDate.getDate();
					if (DateUtils.isBeforeDate(year, month, day)) {
						mRightTopDialog.setHideBtn(true);
					} else {
						mRightTopDialog.setHideBtn(false);
					}
				} else {
					// 时间
					long curr = System.currentTimeMillis();
					long cur = DateUtils.parseDateString(
							mStartTimeTv.getText().toString()).getTime();
					if (cur < curr) {
						mRightTopDialog.setHideBtn(true);
					} else {
						mRightTopDialog.setHideBtn(false);
					}
				}
			}
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private RouteDetailRightTopDialog mRightTopDialog; // 右上角对话框类对象
	// 行程操作事件监听器
	private RouteDetailRightTopDialog.MoreListener mMoreListener = new RouteDetailRightTopDialog.MoreListener() {

		@Override
		public void onAddOrCancelCommonState(int common) {
			// 默认0 就是不常用
			if (common == 0) {
				// 设置常用行程
				mRouteManager.setMyCommonRouteHttp("1", mRoute.getLineId(),
						"setCommonRoute");
			} else {
				// 取消常用行程
				mRouteManager.setMyCommonRouteHttp("0", mRoute.getLineId(),
						"setCommonRoute");
			}
		}

		@Override
		public void onShare() {
			// 先不做
			Toast.makeText(mContext, "shareToFriend", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onUpateRoute() {
			transferUpdatePublishRouteActivty();
		}

		@Override
		public void onCancelRoute() {
			// 取消 行程
			mRouteManager.setCancelRouteHttp(mRoute.getLineId(),
					"cancelRoute");
		}

		@Override
		public void onLockRoute() {
			// 锁定 行程
			mRouteManager.setLockRouteHttp(mRoute.getLineId(),
					"lockRoute");
		}

		@Override
		public void onPauseRoute() {
			// 暂停 行程
			mRouteManager.setPauseRouteHttp(mRoute.getLineId(),
					"pauseRoute");
		}

		@Override
		public void onInviteFriend() {
			// 跳转到邀请行程的页面
			UIHelper.showRouteInviteActivity(mContext, mRoute);
		}

		@Override
		public void onCanBookRoute(int canBook) {
			log("onCanBook Route canBook:" + canBook);
			// 设置接收
			mRouteManager.setCanBookRouteHttp("1", mRoute.getLineId(),
					"canAccept");

		}

		@Override
		public void onCancleBookRoute(int canBook) {
			log("onCancleBookRoute Route canBook:" + canBook);
			// 取消接收乘客预定
			mRouteManager.setCanBookRouteHttp("0", mRoute.getLineId(),
					"cancelAccept");
		}

	};

	// 根据状态判断,点击底部按钮下一步动作
	public void dealSthByRouteState(int routeState) {
		// Status 1 opens the contact-passenger screen when an order list exists and shows a toast
		// otherwise; statuses 2 and 3 only relabel the button, and other statuses do nothing.
		switch (routeState) {
		case 1:
			// 进行中
			if (mRoute.getOrderList() != null) {
				UIHelper.showRouteDetailContactPassengerActivity(mContext,
						mRoute);
			} else {
				// 提示 没有需要联系的对象
				showToast(getString(R.string.route_noOrder));
			}
			break;
		case 2:
			// 恢复
			mBottomBtn.setText(getString(R.string.route_recover));
			break;
		case 3:
			// 按钮设置为 显示启动
			mBottomBtn.setText(getString(R.string.startCarPooling));
			break;

		default:
			break;
		}
	}

	/**
	 * 跳转到更新行程界面activity
	 */
	public void transferUpdatePublishRouteActivty() {
		// Operation type 2 is passed to the publish screen together with the route; the reply
		// comes back in onActivityResult under ACTIVITY_REQUESTCODE_UPDATE_ROUTE.
		Intent i = new Intent(this, PublishRoute_PublishActivityNew.class);
		i.putExtra("Route", mRoute);
		i.putExtra("routeoperationType", 2);
		startActivityForResult(i, ACTIVITY_REQUESTCODE_UPDATE_ROUTE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivity Resutlldd requestCode :" + requestCode);
		// Reloads the route from the server only for this request code with RESULT_OK and a
		// non-null data intent; a cancelled edit keeps the detail shown now.
		if (ACTIVITY_REQUESTCODE_UPDATE_ROUTE == requestCode
				&& resultCode == RESULT_OK) {
			// 更新成功,更新行程详情
			if (data != null) {
				log("onAccccctttt : data :" + data);
				getRouteDetailHttpRequest(mLineId);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		// After the base teardown, drops the reference to the route-direction tab.
		super.onDestroy();
		LogUtil.log("tag", "@@@@@@@@@@@onDestory");
		if (mRouteDirectionTab != null) {
			mRouteDirectionTab = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void hideLockImage() {
		mImageLock.setVisibility(View.GONE);
	}

	// 得到 周几重复
	public String getWeekText(List<String> set) {
		StringBuilder builder = new StringBuilder();
		int length = set.size();

		builder.append(mContext.getString(R.string.every_week));
		if (set.size() == 7) {
			return builder.toString();
		} else if (set.size() == 5) {
			// 周一到周五时显示为工作日
			boolean flag = set.containsAll(Arrays.asList(weeks));
			if (flag) {
				builder.append(mContext.getString(R.string.weekday));
				return builder.toString();
			}

		}
		for (int i = 0; i < length; i++) {
			builder.append(set.get(i));
			if (i < length - 1) {
				builder.append(",");
			}
		}
		return builder.toString();
	}
}
