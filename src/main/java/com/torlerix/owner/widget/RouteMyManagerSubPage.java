/*
 * Shows one state's list of routes inside a LinearLayout, loading it page by page from the server
 * and, for state 6, filling it first from the local route table. The constructor inflates the
 * layout, wires the XListView and the ViewWait, and then shows any cached rows. A request for page
 * 1 comes from sendRouteRequest, a pull-to-refresh or the wait view's retry, and load-more asks
 * for the next page. Each response reaches jsonParseGetMyRouteList through mHttpRequestListeners,
 * which replaces or appends rows in the shared mRoutes list and sets whether more pages can be
 * pulled. The context must be a MainActivity, because the code casts it to one for toasts,
 * response checks and showing the wait view.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.ManagerRouteAdapter;
import com.torlerix.owner.db.OwnerRouteDB;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.ui.MainActivity;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.HttpRequestServiceOperate;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteMyManagerSubPage extends LinearLayout implements View.OnClickListener{
	private String TAG = "RouteMyManagerSubPage";
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Chooses the endpoint in getMyRouteListHttpRequest, and a value of 6 also turns on the
	 * database cache.
	 */
	private int mRouteState;
	private View mRoutePage;
	private LinearLayout mRoutePageUpdatingLl;
	private XListView mRoutePageMyRouteListLv;
	private ViewWait mRouteViewWait;
    private TextView mRoutePagePromptTv;
    private Button mRoutePageUpdateBtn;
    private OwnerRouteDB mRouteDB;
    /**
     * The adapter is handed this same list, so rows appended on later pages appear after
     * notifyDataSetChanged without building a new adapter.
     */
    private List<RouteInfo> mRoutes;
    private HttpRequest mGetMyRouteListHttpRequest;
    private ManagerRouteAdapter mMyRouteListAdapter;
    /**
     * Starts at 0, refresh sets it to 1, load-more adds one, and a failed request takes one away
     * so the next load-more asks for the same page again.
     */
    private int mRoutePagePageNumber;
    /**
     * Page size, sent as "count". When page 1 returns fewer rows than this (for example 12 < 20),
     * pull-load is turned off because no further page is expected.
     */
    private int mRoutePagePageItems = 20;
	public boolean isFirst = true;
	
	/**
	 * Static and set on each item click from MainActivity, so it is shared by every instance of
	 * this page.
	 */
	public static HttpRequestServiceOperate httpRequestServiceOperate;
	
    public RouteMyManagerSubPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
	
	public RouteMyManagerSubPage(Context context, LayoutInflater inflater, int state){
		super(context);
		mContext = context;
		mInflater = inflater;
		mRouteState = state;

        mRouteDB = new OwnerRouteDB(mContext);

		initViews();
	}
	
	
    public void initViews(){
    	// Inflated with no parent, and the match-parent params are applied when the view is added
    	// just below.
    	mRoutePage = mInflater.inflate(R.layout.main_tab_route_managerroute_subpage, null);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		addView(mRoutePage, layoutParams);
    	
		initRoutePage();

    }

	private void initRoutePage(){
        mRoutes = new ArrayList<RouteInfo>();
        mRoutePagePageNumber = 0;
		
		mRoutePageMyRouteListLv = (XListView)(mRoutePage.findViewById(R.id.mainTabRoute_lv_myRoutelist));
		mRoutePageMyRouteListLv.setXListViewListener(mMyRouteListIXListViewListener);
		mRoutePageMyRouteListLv.setOnItemClickListener(mMyRouteListOnItemClickListener);
		
		mRouteViewWait = (ViewWait) (mRoutePage.findViewById(R.id.viewWait));
		mRouteViewWait.setNetDataLoadListener(mFriendDataLoadListener);
        // Only state 6 reads cached rows, and every other state stays empty until a request
        // returns.
        getRouteDataFromDBInitUi();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.mainTabRoute_lv_myRoutelist:
				break;
			
		}
		
	}
	
	
	 /*** Json解析 ***/
    private void jsonParseGetMyRouteList(String resultResponse) {
    	try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			// A false result takes the failure path, which undoes the page increment and stops the
			// refresh spinners before returning early.
			boolean flag = ((MainActivity)mContext).checkServerResponse(resultResponseJSONObject, mContext.getString(R.string.getDataFail), true);
			
			if(!flag){
				// A failed first page shows the prompt only when nothing is on screen, so rows
				// already shown stay visible.
				if(mRoutePagePageNumber == 1){
					if(mRoutes.size() == 0){
						routeRefreshLoadNewData();
					}
				}else{
					mRoutePageMyRouteListLv.setPullLoadEnable(false);
				}
				
				mRoutePagePageNumber--;
				onMyRouteListLoad();
				return;
			}

			// data
			String data = Util.getStringFromJSONObject(resultResponseJSONObject,
					"data");
			JSONObject dataJSONObject = new JSONObject(data);

			// result
			if (Util.getStringFromJSONObject(dataJSONObject,
					"result").equals("101")) {

				// lines
				if(mRoutePagePageNumber == 1){
					mRoutes.clear();

                    // The table is emptied before the parser, which is handed mRouteDB, runs on
                    // the new first page.
                    mRouteDB.clearTable();
					String routeList = Util.getStringFromJSONObject(dataJSONObject, "lines");
					RouteInfo.parseOwnerRouteList(routeList, mRoutes,mRouteDB);

					if(mRoutes.size() != 0){
						routePageDispRouteListView();

						if (mRoutePagePageItems > mRoutes.size()) {
							mRoutePageMyRouteListLv.setPullLoadEnable(false);
						} else {
							mRoutePageMyRouteListLv.setPullLoadEnable(true);
						}
						
						mMyRouteListAdapter = new ManagerRouteAdapter(mContext, mRoutes);
						mMyRouteListAdapter.setShowLeftImg(false);
						mRoutePageMyRouteListLv.setAdapter(mMyRouteListAdapter);
						mRoutePageMyRouteListLv.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
						
					}else{
						routeRefreshLoadNewData();
					}
					
				}else{
					String routeList = Util.getStringFromJSONObject(dataJSONObject, "lines");
					// The parser returns how many rows it added. Zero on a later page means the
					// list has ended, so load-more is switched off.
					if (RouteInfo.parseOwnerRouteList(routeList, mRoutes,mRouteDB) == 0) {
						mRoutePageMyRouteListLv.setPullLoadEnable(false);
						showToast(mContext.getString(R.string.noMoreRoute));
					}else{
						mMyRouteListAdapter.notifyDataSetChanged();						
					}
				}

			} else {
				if(mRoutePagePageNumber == 1){
					if(mRoutes.size() == 0){
						routeRefreshLoadNewData();
					}
				}else{
					mRoutePageMyRouteListLv.setPullLoadEnable(false);
				}
				
				showToast(mContext.getString(R.string.getDataFail));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			log(mContext.getString(R.string.serverResponseResult));
			if(mRoutePagePageNumber == 1){
				if(mRoutes.size() == 0){
					routeRefreshLoadNewData();
				}
			}else{
				mRoutePageMyRouteListLv.setPullLoadEnable(false);
			}
			
			showToast(mContext.getString(R.string.getDataFail));
		}
    	// Stops both the refresh and the load-more indicators on every path except the early
    	// return, which does this itself.
    	onMyRouteListLoad();
    }
	
	public void sendRouteRequest() {
		log("sendRouteRequest isFirst :" + isFirst);
			mRoutePagePageNumber = 1;
			// The full wait view shows only when the list is empty. Otherwise the old rows stay
			// while page 1 reloads.
			if(mRoutes.size() == 0){
				showManagerRouteWait();
			}
			getMyRouteListHttpRequest(mRoutePagePageNumber);
	}
 
	
    public void getMyRouteListHttpRequest(int pageNumber){
		String api = "";
    	
    	LogUtil.log(TAG, "loginHttpRequest : api = " + api
    			+ ", page = " + pageNumber
    			+ ", count = "+ mRoutePagePageItems); 
		// Stops and drops any request still running, so only the newest page request can deliver a
		// response.
		if(mGetMyRouteListHttpRequest != null){
    		mGetMyRouteListHttpRequest.stopRequest();
    		mGetMyRouteListHttpRequest = null;
    	}

		// State 6 sends an empty status to /line/publish, 7 uses /line/common, and 11 uses
		// /line/stop. Any other state goes to /line/publish with status set to the state, so state
		// 3 sends status "3".
		if(mRouteState == 6){
		    api = "/line/publish";
			mGetMyRouteListHttpRequest = new HttpRequest(mContext, api
    				, new BasicNameValuePair("page", "" + pageNumber)
    				, new BasicNameValuePair("count", "" + mRoutePagePageItems)
					, new BasicNameValuePair("status", ""));
		}else if(7 == mRouteState){
			log("common statee ");
			api = "/line/common";
			mGetMyRouteListHttpRequest = new HttpRequest(mContext, api
					, new BasicNameValuePair("page", "" + pageNumber)
					, new BasicNameValuePair("count", "" + mRoutePagePageItems));
		}else if(11 == mRouteState){
			log("API_LINE_STATUS_STOP statee ");
		    api = "/line/stop";
			mGetMyRouteListHttpRequest = new HttpRequest(mContext, api
					, new BasicNameValuePair("page", "" + pageNumber)
					, new BasicNameValuePair("count", "" + mRoutePagePageItems));
		}else{
		 	api = "/line/publish";
	    	mGetMyRouteListHttpRequest = new HttpRequest(mContext, api
    				, new BasicNameValuePair("page", "" + pageNumber)
    				, new BasicNameValuePair("count", "" + mRoutePagePageItems)
					, new BasicNameValuePair("status", String.valueOf(mRouteState)));
		}
		
    	// receiveResponse and errorResponse match this tag before they handle the response.
    	mGetMyRouteListHttpRequest.setRequestTag("getMyRouteList");
    	mGetMyRouteListHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
    	mGetMyRouteListHttpRequest.sendRequest();
     }
     
	ViewWait.DataAgainLoadListener mFriendDataLoadListener = new ViewWait.DataAgainLoadListener() {
    	
    	@Override
		public void onLoadRefresh() {
    		// Retry from the wait view always restarts at page 1 and shows the loading state.
    		mRoutePagePageNumber = 1;
    		showManagerRouteWait();
			getMyRouteListHttpRequest(mRoutePagePageNumber); 		
    		
		}}; 
     
	/**
	 * Asks MainActivity to show the list in place of the wait view.
	 */
	private void routePageDispRouteListView(){
		((MainActivity)mContext).showViewWaitBrother(mRoutePageMyRouteListLv, mRouteViewWait);
	}
	
	/**
	 * The wait view in loading form. The true flag in routePageDispPromptText is used instead when
	 * there is nothing to show.
	 */
	private void showManagerRouteWait(){
		((MainActivity)mContext).showViewWait(mRoutePageMyRouteListLv, mRouteViewWait, false);
	}

	private void routePageDispPromptText(){
		((MainActivity)mContext).showViewWait(mRoutePageMyRouteListLv, mRouteViewWait, true);
	}
	
	/*** 刷新控件消失 ***/
	private void onMyRouteListLoad(){
		mRoutePageMyRouteListLv.stopRefresh();
		mRoutePageMyRouteListLv.stopLoadMore();
	}
	
	/**
	 * Chooses the list when any rows were loaded before, and the prompt when the list is empty.
	 */
	public void routeRefreshLoadNewData(){
		//之前已加载数据
		if(mRoutes.size() > 0){
			routePageDispRouteListView();
		}else{//无数据
			routePageDispPromptText();
		}		
	}
	
	public void showToast(String msg){
		((MainActivity)mContext).showToast(msg);
	}

	public void log(String msg){
		LogUtil.log(TAG, msg);
	}
	
	private XListView.IXListViewListener mMyRouteListIXListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Pull-to-refresh starts again at page 1 without showing the wait view, and the
			// XListView header shows the progress.
			mRoutePagePageNumber = 1;
			getMyRouteListHttpRequest(mRoutePagePageNumber);
		}

		@Override
		public void onLoadMore() {
			// Moves to the next page before the request. A failure in the response handler moves
			// it back.
			mRoutePagePageNumber++;
			getMyRouteListHttpRequest(mRoutePagePageNumber);
		}
	};

	/** listener */
	private AdapterView.OnItemClickListener mMyRouteListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtil.log(TAG, "onItemClick() position = " + position
					+ ",mRoutes.size() = " + mRoutes.size());

			// XListView counts its header row in the position, so position 3 maps to mRoutes index
			// 2 and position 0 is ignored.
			int routePosition = position - 1;

			// 点击的是头部
			if (routePosition < 0) {
				return;
			} else {
				String lineId = mRoutes.get(routePosition).getLineId();
				log("onClick: lineId = " + lineId);

				if (!Util.isEmpty(lineId)) {
					MainActivity activity = ((MainActivity)mContext);
					// The service handle is stored in the static field before the detail screen
					// opens, and the detail screen is passed both the line id and the list index.
					httpRequestServiceOperate = ((MainActivity)mContext).getHttpRequestServiceOperate();
					UIHelper.showRouteDetail(activity,
							mContext, lineId, routePosition,0);
				}
			}
		}
	};

	/**
	 * Only state 6 has a cache. Other states do nothing here, so their list stays empty.
	 */
	public  void getRouteDataFromDBInitUi(){
		if(mRouteState == 6){
			mRoutes = mRouteDB.queryData();
			updateRouteListView();
		}
	}

	/**
	 * Repeats the first-page display from jsonParseGetMyRouteList for rows read from the database:
	 * it builds a new adapter, sets pull-load by page size and stamps the refresh time.
	 */
	public void updateRouteListView() {
		if (mRoutes.size() != 0) {
			routePageDispRouteListView();
			if (mRoutePagePageItems > mRoutes.size()) {
				mRoutePageMyRouteListLv.setPullLoadEnable(false);
			} else {
				mRoutePageMyRouteListLv.setPullLoadEnable(true);
			}

			mMyRouteListAdapter = new ManagerRouteAdapter(
					mContext, mRoutes);
			mMyRouteListAdapter.setShowLeftImg(false);
			mRoutePageMyRouteListLv.setAdapter(mMyRouteListAdapter);
			mRoutePageMyRouteListLv.setRefreshTime(DateUtils
					.formateMillisecond(System.currentTimeMillis()));
		} else {
			routeRefreshLoadNewData();
		}
	}
	
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest,
				String requestTag) {
			log("beforeHttpRequest() ...");
			if (requestTag.equals("getMyRouteList")) {

			}

		}

		@Override
		public void receiveResponse(HttpRequest httpRequest,
				String requestTag, String resultResponse) {
			log("receiveResponse() ...");
			if (requestTag.equals("getMyRouteList")){
               jsonParseGetMyRouteList(resultResponse); 
			}else if("getCommonList" == requestTag){
				jsonParseGetMyRouteList(resultResponse);
            }
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...requestTag ==" + requestTag);
			if (requestTag.equals("getMyRouteList") || "getCommonList" == requestTag) {
				showToast(mContext.getString(R.string.serverConnectError));
				// After a connection error, an empty first page shows the prompt, while a later
				// page turns off load-more and adds a second toast.
				if (mRoutePagePageNumber == 1) {
					if (mRoutes.size() == 0) {
						routeRefreshLoadNewData();
					}

				} else {
					mRoutePageMyRouteListLv.setPullLoadEnable(false);
					showToast(mContext.getString(R.string.getDataFail));
				}
				// Undoes the increment from onLoadMore, so a failed page 3 sets the number back to
				// 2 and the next load-more asks for page 3 again.
				mRoutePagePageNumber--;
				onMyRouteListLoad();

			}
		}
	};
}
