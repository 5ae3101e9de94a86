/*
 * Shows one order state's order history as a paged, pull-to-refresh list inside a LinearLayout.
 * Pull-to-refresh, load-more and the ViewWait retry all end in getMyRouteListHttpRequest. Its
 * listener sends a successful reply to jsonParseGetMyRouteList and a network failure to
 * errorResponse. Both paths share mOrderPagePageNumber: page 1 replaces the shared
 * mRouteOrderInfos list, and later pages append to it. The context must be a MainActivity, because
 * toasts, response checks and detail navigation all cast to it. Only the three-argument
 * constructor stores the context and inflater and loads the views.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.OrderAdapter;
import com.torlerix.owner.entity.RouteOrderInfo;
import com.torlerix.owner.ui.MainActivity;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManagerSubPage extends LinearLayout  implements View.OnClickListener{

	private String TAG = OrderManagerSubPage.class.getCanonicalName();
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private View mOrderPage;	// ui: 我的用车
	private XListView mOrderListView;		// ui: 用车列表
	private Button mOrderPageUpdateBtn;		// ui: 更新行程按钮
	private LinearLayout mOrderPageUpdatingLl;	// ui: 正在更新行程提示
	private TextView mOrderPagePromptTv;			// ui: 行程提示文字
	private HttpRequest mGetOrderListHttpRequest;
	private List<RouteOrderInfo> mRouteOrderInfos;
	private int mOrderPagePageNumber;
	/**
	 * Page size sent as "count". It is also compared with the page-1 result size to decide whether
	 * load-more stays enabled.
	 */
	private int mOrderPagePageItems = 20;
	private OrderAdapter mOrderListAdapter;
	private ViewWait mViewWait;
	private UnReadImage mUnReadImage;
	/**
	 * Mapped to the request's "status" parameter: 1, 2 and 3 pass through unchanged, and any other
	 * value sends "0".
	 */
	private int mOrderState;// 订单状态
	
	public OrderManagerSubPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OrderManagerSubPage(Context context, LayoutInflater mInflater,int orderState) {
		super(context);
		this.mContext = context;
		this.mInflater = mInflater;
		this.mOrderState = orderState;

		// 加载子view
		initViews();
	}
	
	public UnReadImage getUnReadImage() {
		return mUnReadImage;
	}

	public void setUnReadImage(UnReadImage mUnReadImage) {
		this.mUnReadImage = mUnReadImage;
	}
	
	/**
	 * Subtracts count from the number the given badge already shows. For example, a badge at 5
	 * with count 2 shows 3, while count 5 or more hides and clears it. Nothing changes when count
	 * is 0 or less or the badge is already 0.
	 */
	public void setMsgUnread(int count,UnReadImage unreadImage) {
		if (count > 0) {
			int oldCount = unreadImage.getTextCount();
			if (oldCount > 0) {
				if (oldCount > count)
				{
					UIHelper.showView(unreadImage);
					unreadImage.setUnreadText(""+(oldCount - count));
				}else {
					UIHelper.hideView(unreadImage);
					unreadImage.clearData();
				}
			}
		}
	}
	
	/**
	 * With attachToRoot true, inflate returns this layout itself, so mOrderPage is the root used
	 * for every findViewById below.
	 */
	public void initViews(){
		mOrderPage = mInflater.inflate(R.layout.main_tab_ordermanager_subpage, this, true);
		
		initRoutePage();
	}
	
	/**
	 * Starts at page 1 with an empty list, so the first request is treated as a full refresh.
	 */
	private void initRoutePage(){
		mRouteOrderInfos = new ArrayList<RouteOrderInfo>();
		mOrderPagePageNumber = 1;
		
		mOrderListView = (XListView)mOrderPage.findViewById(R.id.lv_orderListView);
		mOrderListView.setXListViewListener(mMyRouteListIXListViewListener);
		mOrderListView.setOnItemClickListener(mMyRouteListOnItemClickListener);
		
		mViewWait = (ViewWait)mOrderPage.findViewById(R.id.viewWait2);
		mViewWait.setNetDataLoadListener(mFriendDataLoadListener);
	}
	
	// 刷新监听
	ViewWait.DataAgainLoadListener mFriendDataLoadListener = new ViewWait.DataAgainLoadListener() {

		@Override
		public void onLoadRefresh() {
			getMyRouteListHttpRequest(mOrderPagePageNumber);
		}
	};
	
	/**
	 * Handles both page 1 and load-more replies, choosing by mOrderPagePageNumber. A reply counts
	 * as a success only if MainActivity's check passes and data.result is "101". Any failure shows
	 * the prompt on page 1, or disables load-more on later pages.
	 */
	private void jsonParseGetMyRouteList(String resultResponse) {//获取用户行程
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);

			boolean flag=((MainActivity)mContext).checkServerResponse(resultResponseJSONObject, mContext.getString(R.string.getDataFail), true);
			if(!flag){
				if (mOrderPagePageNumber == 1) {
					routePageDispPromptText(mContext.getString(R.string.getDataFail));
				} else {
					// 上拉加载更多
					mOrderListView.setPullLoadEnable(false);
				}

				// Stops the refresh and load-more indicators before the early return, because the
				// call at the end of the method is skipped.
				onMyRouteListLoad();
				return;
			}
			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
			JSONObject dataJSONObject = new JSONObject(data);
			String result  = Util.getStringFromJSONObject(dataJSONObject, "result");//101接口调用成功

			if(result.equals("101")){//接口调用成功

				// 一次刷新
				if (mOrderPagePageNumber == 1) {
					mRouteOrderInfos.clear();
					// 填充行程列表内容
					String routeList =  Util.getStringFromJSONObject(dataJSONObject, "orders");
					JSONArray array = new JSONArray(routeList);

					// Parsed orders are appended to the list that was just cleared, so page 1
					// always replaces the old contents.
					RouteOrderInfo.jsonOrderInfoList(array, mRouteOrderInfos);

					if (mRouteOrderInfos.size() != 0) {
						// 隐藏提示信息
						routePageDispRouteListView();
						
						//该次加载到的条数小于设置的加载条数，下一次不可以加载更多
						if (mOrderPagePageItems > mRouteOrderInfos.size()) {
							mOrderListView.setPullLoadEnable(false);
						} else {
							mOrderListView.setPullLoadEnable(true);
						}

						// A new adapter is built on every page-1 load. Load-more relies on this
						// adapter already existing when it calls notifyDataSetChanged.
						mOrderListAdapter = new OrderAdapter(mContext, mRouteOrderInfos);	
						mOrderListView.setAdapter(mOrderListAdapter);
						// 更新刷新时间
						mOrderListView.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
					} else {
						routePageDispPromptText(mContext.getString(R.string.noRoute));
					}
				} else {//加载更多
					// 填充行程列表内容
					String routeList =  Util.getStringFromJSONObject(dataJSONObject,"orders");
					JSONArray array = new JSONArray(routeList);

					int state = RouteOrderInfo.jsonOrderInfoList(array, mRouteOrderInfos);
					// A return of 0 from the parser is treated as no further orders, so load-more
					// is switched off and a toast is shown.
					if (state == 0) {
						mOrderListView.setPullLoadEnable(false);
						showToast(mContext.getString(R.string.noMoreRoute));
					}else{
						mOrderListAdapter.notifyDataSetChanged();
					}
				}
			}else {
				// 一次刷新失败
				if (mOrderPagePageNumber == 1) {
					routePageDispPromptText(mContext.getString(R.string.getDataFail));
				} else {
					// 上拉加载更多
					mOrderListView.setPullLoadEnable(false);
				}
				showToast(mContext.getString(R.string.getDataFail));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult));

			// 一次刷新失败
			if (mOrderPagePageNumber == 1) {
				routePageDispPromptText(mContext.getString(R.string.getDataFail));
			} else {
				// 上拉加载更多
				mOrderListView.setPullLoadEnable(false);
			}
			showToast(mContext.getString(R.string.getDataFail));
		}
		// Reached after success, server-side failure and JSON errors alike, so the list's refresh
		// header and footer always stop.
		onMyRouteListLoad();
	}
	
	// 行程界面列表项目点击事件
	private AdapterView.OnItemClickListener mMyRouteListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogUtil.log(TAG, "onItemClick() position = " + position + ",mRouteOrderInfos.size() = " + mRouteOrderInfos.size());
			
			// listView 添加了头部刷新，position 从 1 开始
			int indexTmp = position-1;
			// 获取当前 itemView 的数据
			RouteOrderInfo routeOrderInfoTmp = mRouteOrderInfos.get(indexTmp);
			String orderId = routeOrderInfoTmp.getOrderId();
			
			LogUtil.log(TAG, "onClick: orderId = " + orderId);
			
			if (!Util.isEmpty(orderId)) {
				MainActivity mActivity = (MainActivity)mContext;
				// The list index passed here is the same index that updateRouteOrderInfos later
				// checks against mRouteOrderInfos.
				UIHelper.showRouteOrderDetailActivity(mActivity,mContext,orderId,indexTmp ,mOrderState,23);
			}
		}
	};
	
	/**
	 * Re-requests the current page number without resetting it to 1.
	 */
	public void sendRouteRequest() {
		log("sendRouteRequest isFirst :" + isFirst);
		getMyRouteListHttpRequest(mOrderPagePageNumber);
	}
	/**
	 * Only read by the log line in sendRouteRequest.
	 */
	public boolean isFirst = true;
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if (requestTag.equals("getMyRouteList")) {
				
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receiveResponse() ...");
			// Replies tagged "getMyRouteList" or "getCommonList" are parsed the same way.
			if (requestTag.equals("getMyRouteList")) {
				jsonParseGetMyRouteList(resultResponse);
			}else if("getCommonList" == requestTag){//获取公共行程
				jsonParseGetMyRouteList(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...requestTag ==" + requestTag);
			// On page 1 the prompt is shown; on later pages load-more is disabled and a second
			// toast is shown. Either way the indicators are stopped.
			if (requestTag.equals("getMyRouteList")||"getCommonList" == requestTag) {
				showToast(mContext.getString(R.string.serverConnectError));

				if (mOrderPagePageNumber == 1) {
					routePageDispPromptText(mContext.getString(R.string.getDataFail));
				} else {
					// 上拉加载更多
					mOrderListView.setPullLoadEnable(false);
					showToast(mContext.getString(R.string.getDataFail));
				}

				onMyRouteListLoad();
			}
		}
	};
	
	public void getMyRouteListHttpRequest(int pageNumber) {	
		
		String api = "/order/his";
		LogUtil.log(TAG,"loginHttpRequest : api = " + api + ", page = " + pageNumber + ", count = " + mOrderPagePageItems);
		// 初始化请求
		if (mGetOrderListHttpRequest!= null) {
			// The previous request is stopped and dropped first, so only the newest request is
			// kept in the field.
			mGetOrderListHttpRequest.stopRequest();
			mGetOrderListHttpRequest = null;
		}
		String status;
		if(mOrderState== 1){
			status = "1";
		}else if(mOrderState== 2){
			status = "2";
		}else if(mOrderState== 3){
			status = "3";
		}else{
			status = "0";
		}
		// Sends page, count and status for the /order/his endpoint. The listener assigned below
		// receives the reply under the tag "getMyRouteList".
		mGetOrderListHttpRequest = new HttpRequest(mContext, api,new BasicNameValuePair("page", "" + pageNumber),
				new BasicNameValuePair("count", "" + mOrderPagePageItems),new BasicNameValuePair("status", status));// 设置请求参数
		// 设置请求标识
		mGetOrderListHttpRequest.setRequestTag("getMyRouteList");
		// 设置请求回调监听
		mGetOrderListHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		mGetOrderListHttpRequest.sendRequest();
	}
	
	// 路径显示路径列表
	private void routePageDispRouteListView() {
		((MainActivity)mContext).showViewWaitBrother(mOrderListView, mViewWait);
	}
	
	// 行程界面显示提示字符
	private void routePageDispPromptText(String promptMsg) {
		// 隐藏行程列表，显示提示信息
		log("routePageDispPromptText routePageDispPromptText==");
		// Hides the list and shows ViewWait's refresh view with its progress bar off. promptMsg
		// only reaches the log.
		mOrderListView.setVisibility(View.GONE);
		mViewWait.mRefreshData.setVisibility(View.VISIBLE);
		mViewWait.progressBar.setVisibility(View.GONE);
		log("routePageDispPromptText mViewWait.progressBar==" + mViewWait.progressBar + ",mViewWait.mRefreshData:" + mViewWait.mRefreshData);
	}
	
	private void onMyRouteListLoad() {
		// Both are stopped because either a refresh or a load-more may have started the request.
		mOrderListView.stopRefresh();
		mOrderListView.stopLoadMore();
	}
	
	// 下拉刷新/上拉加载更多事件
	private XListView.IXListViewListener mMyRouteListIXListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// 下拉刷新
			mOrderPagePageNumber = 1;
			// Resetting to page 1 makes the reply clear and rebuild the list.
			getMyRouteListHttpRequest(mOrderPagePageNumber);
		}

		@Override
		public void onLoadMore() {
			// 上拉加载更多
			mOrderPagePageNumber++;
			// The page number is advanced before sending and stays advanced whatever the reply is.
			getMyRouteListHttpRequest(mOrderPagePageNumber);
		}
		
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
		
	}
	
	public void showToast(String msg) {
		((MainActivity)mContext).showToast(msg);
	}
	
	// Log打印
	public void log(String msg) {
		LogUtil.log(TAG, msg);
	}

	/**
	 * Replaces an order's fields in place only when the index is in range and the stored order at
	 * that index has the same orderId. For example, after a refresh has reordered the list, a
	 * mismatched id leaves the list unchanged. The adapter is then refreshed.
	 */
	public void updateRouteOrderInfos(RouteOrderInfo routeOrderInfoTmp,int index) {
		// 判断序号、orderId是否符合，修改
		if (mRouteOrderInfos != null && routeOrderInfoTmp != null && index >= 0 && index < mRouteOrderInfos.size()) {
			RouteOrderInfo routeOrderInfo = mRouteOrderInfos.get(index);
			if (routeOrderInfo.getOrderId().equals(routeOrderInfoTmp.getOrderId())) {
				routeOrderInfo.setRouteOrderInfo(routeOrderInfoTmp);
				mOrderListAdapter.notifyDataSetChanged();
			}
		}
	}
}
