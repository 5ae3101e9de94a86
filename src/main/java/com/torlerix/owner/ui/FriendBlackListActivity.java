/*
 * Shows the current user's blacklisted friends in a pull-to-refresh list, filled first from the
 * local friend table and then from the server. initView loads rows of type
 * FriendListDB.FRIEND_TYPE_BLACK_FRIEND into mFriendInfos, the list handed to the adapter, and
 * both onResume and pull-to-refresh call getFriendListHttpRequest for /friend/list. The response
 * goes through jsonParseGetFriendList, which keeps friends whose black flag is 1 for display and
 * rewrites the table with every parsed friend. Each outcome ends in showFriendListView or
 * updateUiContent, which choose between the list and the ViewWait placeholder by whether
 * mFriendInfos has rows.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.FriendListLoadImageAdapter;
import com.torlerix.owner.api.FriendManager;
import com.torlerix.owner.db.FriendListDB;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.ViewWait;
import com.torlerix.owner.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @解决的问题: 黑名单
 * 
 */

public class FriendBlackListActivity extends BaseActivity {
	
	/** 请求标签 */
	private static final String HTTP_REQUEST_TAG_GET_FRIEND_LIST  = "getFriendList";
	/** 服务器请求类实例 */
	private HttpRequest mGetFriendListHttpRequest;
	
	/** 好友列表 */
	private XListView mFriendListLv;
	private FriendListLoadImageAdapter mFriendListLoadImageAdapter;
	/**
	 * Every reload clears and refills this same list instead of replacing it, then calls
	 * notifyDataSetChanged on the adapter built over it.
	 */
	private List<FriendInfo> mFriendInfos;
	
	/**
	 * Local friend table; read at start-up for the cached blacklist and fully rewritten after each
	 * server parse that finds at least one friend.
	 */
	private FriendListDB mFriendListDB;
	
	/** 异常显示处理 */
	protected ViewWait mViewWait;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.friend_black_list);
		// initData must run before initView, which binds the adapter to mFriendInfos and queries
		// mFriendListDB; both are created in initData.
		if (!initData()) {
			finish();
			return;
		} else {
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including right after onCreate, so the cached rows
		// shown by initView are replaced by a fresh server list each time.
		getFriendListHttpRequest();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pending request, if any, and drops the reference; getFriendListHttpRequest
		// does the same before each new request.
		if (mGetFriendListHttpRequest != null) {
			mGetFriendListHttpRequest.stopRequest();
			mGetFriendListHttpRequest = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the base class; whatever the detail screen returns for request code 25
		// is not read here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean initData() {
		mFriendInfos = new ArrayList<FriendInfo>();
		mFriendListDB = new FriendListDB(mContext);
		return true;
	}
	
	private void initView() {
		setTitleBar(getString(R.string.blackFriend), null);
		/** 好友列表 */
		mFriendListLv = (XListView)findViewById(R.id.lv_friendBlackList_friendlist);
		mFriendListLv.setXListViewListener(mIXListViewListener);
		mFriendListLv.setOnItemClickListener(mOnItemClickListener);
		// Pull-up loading is turned off, matching the empty onLoadMore below; a refresh reloads
		// the whole list in one request.
		mFriendListLv.setPullLoadEnable(false);
		mFriendListLoadImageAdapter = new FriendListLoadImageAdapter(mContext, mFriendInfos);
		mFriendListLv.setAdapter(mFriendListLoadImageAdapter);
		// Seeds the refresh header's time label with the current time; it is set again only after
		// a server response that yields at least one blacklisted friend.
		mFriendListLv.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
		/** 异常显示处理 */
		mViewWait = (ViewWait)findViewById(R.id.viewWait);
		mViewWait.setNetDataLoadListener(mFriendDataLoadListener);
		
		/** 从数据库里面获取数据设置给UI界面, 后面在服务器重新获取新数据再更新到UI界面或者更新数据库和数据源 */
		friendPageGetFriendListFromDB();
		// With cached rows the list shows at once; otherwise the ViewWait placeholder takes its
		// place until the request started from onResume finishes.
		if (mFriendInfos.size() > 0) {
			showFriendListView();
		} else {
			showViewWait(mFriendListLv, mViewWait, false);
		}
	}
	
	private XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			getFriendListHttpRequest();
		}
		@Override
		public void onLoadMore() {
		}
	};
	
	/** 点击列表项进入好友详情 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			log("onItemClick() position = " + position + ",mFriendInfos.size() = " + mFriendInfos.size());
			// The click position is one ahead of the data index, so position 3 reads mFriendInfos
			// entry 2; that index is also sent to the detail screen as the "index" extra.
			int index = position - 1;
			FriendInfo friendInfo = mFriendInfos.get(index);
			log("onClick: friendInfo Id = " + friendInfo.getId());
			
			// Only the friend id is copied into a fresh FriendInfo for the detail screen, not the
			// whole cached record.
			FriendInfo detailFriendInfo = new FriendInfo();
			detailFriendInfo.setFriendId(friendInfo.getFriendId());
			
			Intent intent = new Intent(mContext, FriendDetailActivity.class);
			intent.putExtra("FriendInfo", detailFriendInfo);
			intent.putExtra("index", index);
			startActivityForResult(intent, 25);
		}
	};
	
	/** 好友数据的重新加载监听 */
	ViewWait.DataAgainLoadListener mFriendDataLoadListener = new ViewWait.DataAgainLoadListener() {
		
		@Override
		public void onLoadRefresh() {
			// Triggered by the ViewWait retry; the placeholder is shown again before the request
			// goes out.
			showViewWait(mFriendListLv,mViewWait,false);
			getFriendListHttpRequest();
		}
	};
	
	private void onFriendListLoad() {
		// Ends both the refresh and load-more indicators; the error and parse paths call this so
		// the indicator stops after each response.
		mFriendListLv.stopRefresh();
		mFriendListLv.stopLoadMore();
	}
	
	private void friendPageGetFriendListFromDB() {
		// Cleared first so the query result replaces, rather than appends to, the displayed rows.
		mFriendInfos.clear();
		if (mFriendListDB != null) {
			mFriendListDB.queryData(mFriendInfos, FriendListDB.FRIEND_TYPE_BLACK_FRIEND);
		}
	}
	
	private void showFriendListView() {
		mFriendListLoadImageAdapter.notifyDataSetChanged();
		/** 异常显示处理 */
		showViewWaitBrother(mFriendListLv,mViewWait);
	}
	
	private void showViewWait(){
		showViewWait(mFriendListLv, mViewWait, true);
	}
	
	/***************************************************************************************/
    
    /**
	 * 从服务器获取好友列表
	 */
	private void getFriendListHttpRequest() {
		String api = "/friend/list";
	    /** 每次再次发送请求之前先停止上次的消息 */
	    if (mGetFriendListHttpRequest != null) {
	      mGetFriendListHttpRequest.stopRequest();
	      mGetFriendListHttpRequest = null;
	    }
	    /** 请求数据参数构件 */
	    mGetFriendListHttpRequest = new HttpRequest(mContext,api);
	    // The tag lets the shared listener route the reply; receiveResponse and errorResponse act
	    // only on this tag.
	    mGetFriendListHttpRequest.setRequestTag(HTTP_REQUEST_TAG_GET_FRIEND_LIST);
	    mGetFriendListHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
	    /** 发送请求 */
	    mGetFriendListHttpRequest.sendRequest();
	}

	
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
			requestTag.equals(HTTP_REQUEST_TAG_GET_FRIEND_LIST);
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest,
				String requestTag, String resultResponse) {
			log("receiveResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_GET_FRIEND_LIST)) 
			{
				jsonParseGetFriendList(resultResponse);
			} 
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_GET_FRIEND_LIST)) 
			{
				// On a network failure the cached rows, if any, stay visible; with no rows the
				// ViewWait placeholder is shown.
				showToast(getString(R.string.serverConnectError));
				onFriendListLoad();
				updateUiContent();
			} 
		}
	};
    
    
	/**
	 * 解析好友列表请求的响应
	 * @param resultResponse 
	 */
	private void jsonParseGetFriendList(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			// When checkServerResponse rejects the reply, the indicator is stopped and whatever
			// mFriendInfos already holds stays on screen; the early return skips the final
			// onFriendListLoad.
			if (!checkServerResponse(resultResponseJSONObject, getString(R.string.getDataFail), true)) 
			{
				onFriendListLoad();
				updateUiContent();
				return;
			} else {
				// The data field is a string holding a nested JSON object, so it is parsed a
				// second time to reach result and friends.
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				// Result 101 is treated as success; any other value keeps the current rows and
				// shows the fetch-failed toast.
				if (Util.getStringFromJSONObject(dataJSONObject, "result").equals("101")) 
				{
					String friends = "";
					// The displayed list is emptied before parsing, so a successful response fully
					// replaces the cached rows; an empty friends array leaves it empty and shows
					// the placeholder.
					mFriendInfos.clear();
					friends = Util.getStringFromJSONObject(dataJSONObject, "friends");
					jsonParseFriendList(friends);
					if (mFriendInfos.size() != 0) 
					{
						/** 刷新时间 */
						mFriendListLv.setRefreshTime(DateUtils.formateMillisecond(System.currentTimeMillis()));
						showFriendListView();
					} else
						updateUiContent();
				} else 
				{
					updateUiContent();
					showToast(getString(R.string.getDataFail));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.serverResponseResult));
			updateUiContent();
		}
		// Reached on every path except the early return above, which already stopped the
		// indicator.
		onFriendListLoad();
	}
	
	public void updateUiContent() {
		if (mFriendInfos.size() > 0) 
		{
			showFriendListView();
		} else 
		{
			showViewWait();
		}
	}
	

	/**
	 * 解析好友列表, 黑名单好友放入数据源, 全部好友写入数据库
	 * 
	 * @param friends
	 * @return 好友数量
	 */
	private int jsonParseFriendList(String friends) throws JSONException {
		// Returns the JSON array length, which also counts entries that fail to parse into a
		// FriendInfo; a null string returns 0 without touching the database.
		int size = 0;
		if (friends == null) {
			size = 0;
		} else {
			List<FriendInfo> allFriendInfos = new ArrayList<FriendInfo>();
			
			JSONArray messagesJSONArray = new JSONArray(friends);
			size = messagesJSONArray.length();
			// An empty array skips the database rewrite, so the previous table contents remain.
			if (size < 1) {
				size = 0;
			} else {
				for (int i = 0; i < size; i++) {
					JSONObject FriendInfoJSONObject = messagesJSONArray
							.getJSONObject(i);
					FriendInfo friendInfo = FriendManager
							.jsonFriendInfo(FriendInfoJSONObject);
					
					// Entries that jsonFriendInfo cannot turn into a FriendInfo are left out of
					// both the display list and the database.
					if (friendInfo != null) {
						// Only black equal to 1 is shown on this screen, while every parsed friend
						// goes into allFriendInfos for the table.
						if (friendInfo.getBlack() == 1) {
							mFriendInfos.add(friendInfo);
						}
						allFriendInfos.add(friendInfo);
					}
				}
				// The table is cleared and refilled with the full list from this response; for
				// example, three friends with one blacklisted add one row to mFriendInfos, write
				// three rows and return 3.
				mFriendListDB.deleteFriendList();
				mFriendListDB.batchInsertContent(allFriendInfos);
			}
		}
		return size;
	}
	
}
