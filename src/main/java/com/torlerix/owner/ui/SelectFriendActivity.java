/*
 * Lets the user pick friends from a friend list fetched from the server page by page, and, when
 * started with action type "RouteInvite", returns the picked list to the caller as the activity
 * result. initView picks a page size from the screen height and requests page 1. Refresh, the
 * update button and load-more all call getFriendListHttpRequest, whose reply reaches
 * mHttpRequestListeners and is parsed by jsonParseGetFriendList. mPageNumber is shared state: the
 * parser branches on it, so it must be set before each request. Page 1 rebuilds mFriendInfos and
 * the adapter, while later pages append to mFriendInfos and only notify the adapter.
 */
package com.torlerix.owner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.SelectFriendAdapter;
import com.torlerix.owner.api.FriendManager;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.entity.RouteInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonConfig;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;
import com.torlerix.owner.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriendActivity extends BaseActivity {

	/**
	 * Read from the intent extra "ActivityActionType"; only "RouteInvite" changes behaviour, by
	 * loading the incoming selection and by returning a result on confirm.
	 */
	private String mActionType;

	private RouteInfo mRoute;

	private TitleBar.OperationListener mOperationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.select_friend);
		// initData returns true in every case, so initView always runs here.
		if(!initData()){
			finish();
		}else{
			initView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mGetFriendListHttpRequest != null){
			mGetFriendListHttpRequest.stopRequest();
			mGetFriendListHttpRequest = null;
		}
	}
	
	// 初始化数据
	private boolean initData(){
		Intent intent = this.getIntent();
		mActionType = intent.getStringExtra("ActivityActionType");
		if("RouteInvite".equals(mActionType)){
			// The friends already chosen by the caller become the starting selection handed to
			// each adapter built for page 1.
			mSelectList = intent.getParcelableArrayListExtra("FriendInfoList");
		}
		return true;
	}

	// 初始化视图
	private void initView(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		log("width = " + width + ",height = " + height);
		// The screen height in pixels picks the page size; for example, a height of 900 falls in
		// the second branch and uses PAGE_ITEMS_960.
		if(height <= 800){
			mPageItems = CommonConfig.PAGE_ITEMS_800;
		}else if(height <= 960){
			mPageItems = CommonConfig.PAGE_ITEMS_960;
		}else if(height <= 1024){
			mPageItems = CommonConfig.PAGE_ITEMS_1024;
		}else{
		    mPageItems = CommonConfig.PAGE_ITEMS_MORE;
		}

		mFriendInfos = new ArrayList<FriendInfo>();

		// 好友列表相关布局
		mFriendListLv = (XListView)findViewById(R.id.lv_selectFriend_friendlist);
		mFriendListLv.setXListViewListener(mFriendListIXListViewListener);
		mFriendListLv.setOnItemClickListener(mFriendListOnItemClickListener);

		mUpdateBtn = (Button)findViewById(R.id.btn_selectFriend_update);
		mUpdateBtn.setOnClickListener(mViewOnClickListener);
		mUpdateBtn.setVisibility(View.GONE);

		mUpdatingLl = (LinearLayout)findViewById(R.id.ll_selectFriend_updating);
		// Only the loading indicator shows until the first reply decides between the list and the
		// prompt text.
		mUpdatingLl.setVisibility(View.VISIBLE);

		mPromptTv = (TextView)findViewById(R.id.tv_selectFriend_prompt);
		mPromptTv.setVisibility(View.GONE);

		// 设置TitleBar(包括是否隐藏右侧按钮、标题文本和事件监听函数）
		setTitleBar(getString(R.string.selectFriend), mOperationListener);
		setTitleBarRightBtnHide(false, mContext.getString(R.string.ok));
		
		mPageNumber = 1;
		getFriendListHttpRequest(mPageNumber);
	}
	
	// 停止刷新和加载
	private void onFriendListLoad(){
		mFriendListLv.stopRefresh();
		mFriendListLv.stopLoadMore();
	}

	// 请求好友列表
	//	name		type    length  explain
	// request
	// page			number	-       number of current page
	// count		number	-       number of data per page
	// response
	// result       text                101 success
	// friends      JSONArray
	private void getFriendListHttpRequest(int mPageNumber) {
		String api = "/friend/list";
		log("getFriendListHttpRequest : api = " + api + ", page = " + mPageNumber + ", count = " + mPageItems);
		// Any request still pending is stopped first, so a late reply to an earlier page cannot be
		// parsed against the new mPageNumber.
		if(mGetFriendListHttpRequest!= null){
			mGetFriendListHttpRequest.stopRequest();
			mGetFriendListHttpRequest = null;
		}
		mGetFriendListHttpRequest = new HttpRequest(mContext, api,
				new BasicNameValuePair("page", "" + mPageNumber),
				new BasicNameValuePair("count", "" + mPageItems));
		mGetFriendListHttpRequest.setRequestTag(HTTP_REQUEST_TAG_GET_FRIEND_LIST);
		mGetFriendListHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		mGetFriendListHttpRequest.sendRequest();
	}
	
	// 解析请求的好友数据
	private void jsonParseGetFriendList(String resultResponse){
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			if(!checkServerResponse(resultResponseJSONObject, getString(R.string.getDataFail), true)){
				// On page 1 a failure swaps the list for the prompt and the update button; on
				// later pages the list already shown is kept and load-more is turned off.
				if (mPageNumber == 1) {
					friendPageDispPromptText(getString(R.string.getDataFail));
				}else{
					mFriendListLv.setPullLoadEnable(false);
				}
				// Called here because the return skips the call at the end of the method, and the
				// list would otherwise keep its refresh or load-more indicator.
				onFriendListLoad();
				return;
			}
			String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
			JSONObject dataJSONObject = new JSONObject(data);
			if(Util.getStringFromJSONObject(dataJSONObject, "result").equals("101")){
				if(mPageNumber == 1){
					// A refresh replaces rather than appends, so friends from the earlier pages
					// are dropped first.
					mFriendInfos.clear();

					String friendList = Util.getStringFromJSONObject(dataJSONObject, "friends");
					jsonParseFriendList(friendList);
					if (mFriendInfos.size() != 0) {
						friendPageDispFriendListView();
						// A short first page means there is nothing more to load; if the page size
						// were 10 and 7 friends came back, 10 > 7 turns load-more off.
						if (mPageItems > mFriendInfos.size()) {
							mFriendListLv.setPullLoadEnable(false);
						} else {
							mFriendListLv.setPullLoadEnable(true);
						}

						// A new adapter is built on every page-1 load and given mSelectList, so
						// the starting selection is applied again after a refresh.
						mFriendListLoadImageAdapter = new SelectFriendAdapter(mContext, mFriendInfos);
						mFriendListLoadImageAdapter.setSelectList(mSelectList);
						mFriendListLv.setAdapter(mFriendListLoadImageAdapter);
						mFriendListLv.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
					} else {
						friendPageDispPromptText(getString(R.string.noData));
					}
				}else{
					String friendList = Util.getStringFromJSONObject(dataJSONObject, "friends");
					int count = jsonParseFriendList(friendList);
					// A count of 0 means the server returned an empty or missing array for this
					// page, so load-more is turned off.
					if (count == 0) {
						mFriendListLv.setPullLoadEnable(false);
						showToast(getString(R.string.noMoreData));
					} else {
						mFriendListLoadImageAdapter.notifyDataSetChanged();
					}
				}
			}else{
				if (mPageNumber == 1) {
					friendPageDispPromptText(getString(R.string.getDataFail));
				}else{
					mFriendListLv.setPullLoadEnable(false);
					showToast(getString(R.string.getDataFail));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			if (mPageNumber == 1) {
				friendPageDispPromptText(getString(R.string.getDataFail));
			}else{
				mFriendListLv.setPullLoadEnable(false);
				showToast(getString(R.string.getDataFail));
			}
		}
		onFriendListLoad();
	}

	// 解析好友数据
	private int jsonParseFriendList(String friendList){
		// Returns the length of the JSON array, not the number of friends added: entries for which
		// FriendManager.jsonFriendInfo returns null are skipped but still counted. A null string
		// or a parse failure returns 0, and a failure also shows a toast.
		int count = 0;
		if(friendList == null){
			count = 0;
		}else{
			try {
				JSONArray array = new JSONArray(friendList);
				count = array.length();
				if (count < 1) {
					count = 0;
				}else{
					for(int index = 0;index < count;index++){
						JSONObject obj = array.getJSONObject(index);
						FriendInfo friendInfo = FriendManager.jsonFriendInfo(obj);
						if(friendInfo != null){
							mFriendInfos.add(friendInfo);
						}
					}
				}
			} catch (Exception e) {
				log(e.toString());
				showToast(getString(R.string.getDataFail));
				count = 0;
			}
		}
		return count;
	}

	// 好友界面显示好友列表
	private void friendPageDispFriendListView(){
		mUpdateBtn.setVisibility(View.GONE);
		mUpdatingLl.setVisibility(View.GONE);
		mFriendListLv.setVisibility(View.VISIBLE);
		mPromptTv.setVisibility(View.GONE);
	}

	// 好友界面显示文本提示信息
	private void friendPageDispPromptText(String promptMsg){
		// Used for both an empty list and a failed load; the update button lets the user retry
		// page 1.
		mPromptTv.setText(promptMsg);
		mPromptTv.setVisibility(View.VISIBLE);
		mUpdateBtn.setVisibility(View.VISIBLE);
		mFriendListLv.setVisibility(View.GONE);
		mUpdatingLl.setVisibility(View.GONE);
	}

	private ArrayList<FriendInfo> mSelectList;

	// 好友列表
	private List<FriendInfo> mFriendInfos;
	/**
	 * Created again on each successful page-1 load and only notified for later pages; it holds the
	 * user's current selection, read back on confirm.
	 */
	private SelectFriendAdapter mFriendListLoadImageAdapter;
	private XListView mFriendListLv;
	// 点击更新按钮
	private Button mUpdateBtn;
	// 取数据中
	private LinearLayout mUpdatingLl;
	// 文本提示
	private TextView mPromptTv;

	/**
	 * Set before each request and read by the reply handlers to decide whether the reply is a
	 * first page or an appended one.
	 */
	private int mPageNumber;// current page number
	private int mPageItems;// data items per page

	// 获取使用的HttpRequest
	private static final String HTTP_REQUEST_TAG_GET_FRIEND_LIST = "getFriendList";
	private HttpRequest mGetFriendListHttpRequest;

	private AdapterView.OnItemClickListener mFriendListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			log("onItemClick() position = " + position + ",mFriendInfos.size() = " + mFriendInfos.size());
		}
	};
	// 下拉刷新、上拉加载接口
	private XListView.IXListViewListener mFriendListIXListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			mPageNumber = 1;
			getFriendListHttpRequest(mPageNumber);
		}

		@Override
		public void onLoadMore() {
			// Incremented before the request so the reply is handled as an appended page.
			mPageNumber++;
			getFriendListHttpRequest(mPageNumber);
		}
	};

	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_selectFriend_update:
				// Puts the screen back into its loading state, as in initView, before asking for
				// page 1 again.
				mUpdateBtn.setVisibility(View.GONE);
				mPromptTv.setVisibility(View.GONE);
				mUpdatingLl.setVisibility(View.VISIBLE);
				mPageNumber = 1;
				getFriendListHttpRequest(mPageNumber);
				break;

			default:
				break;
			}
		}
	};

	// HttpRequest事件回调
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_GET_FRIEND_LIST)) {
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receiveResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_GET_FRIEND_LIST)) {
				jsonParseGetFriendList(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_GET_FRIEND_LIST)) {
				// On later pages this shows a second toast after the connection one, and load-more
				// is turned off.
				showToast(getString(R.string.serverConnectError));
				if (mPageNumber == 1) {
					friendPageDispPromptText(getString(R.string.getDataFail));
				}else{
					mFriendListLv.setPullLoadEnable(false);
					showToast(getString(R.string.getDataFail));
				}
				onFriendListLoad();
			}
		}
	};

	{
		// Assigned in an instance initializer, so the listener already exists when onCreate passes
		// it to setTitleBar. On confirm, the adapter's selection is used if a page has loaded;
		// otherwise the list passed in is kept. A result is set only for "RouteInvite", and back
		// closes without setting one.
		mOperationListener = new TitleBar.OperationListener(){
			@Override
			public void operationEvent(View v) {
				// 列表未加载出来时保留传入的选择
				if (mFriendListLoadImageAdapter != null) {
					mSelectList = mFriendListLoadImageAdapter.getSelectList();
				}
				log("mOperationListener  :" + mSelectList);
				if (mSelectList != null) {
					log("mOperationListener size ====" + mSelectList.size());
				}
				if("RouteInvite".equals(mActionType)){
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("FriendInfoList", mSelectList);
					resultIntent.putExtras(bundle);
					SelectFriendActivity.this.setResult(Activity.RESULT_OK,
							resultIntent);
				}
				finish();
			}
		    @Override
		    public void backEvent() {
			finish();
		    }
		};
	}
}
