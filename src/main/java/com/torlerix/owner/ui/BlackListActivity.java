/*
 * Shows a blacklist screen whose MyListView is filled from a fixed five-entry string array through
 * an ArrayAdapter and registered for a long-press context menu. FriendManager sends the blacklist
 * query and the cancel-black call, and it reports results to mHttpRequestListeners using the
 * request tags passed in. The context menu has four fixed items, and picking one only logs the
 * pressed row. BlackListAdapter draws rows from mUserList, inflating each row once and reusing it
 * through a ViewHolder.
 */
package com.torlerix.owner.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.FriendManager;
import com.torlerix.owner.entity.UserProfile;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.widget.MyListView;
import com.torlerix.owner.widget.XListView;

import java.util.List;

public class BlackListActivity extends  BaseActivity{
	private LayoutInflater mInflater;
	private MyListView mMyBlackListView;
	private FriendManager mFriendManager;
	private List<UserProfile> mUserList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);
		mMyBlackListView = (MyListView)findViewById(R.id.lv_blacklist);
		// Without this registration, onCreateContextMenu would not be called on a long press.
		registerForContextMenu(mMyBlackListView);

		String []pre = {"\u7279\u51e1\u00b7\u8428\u5c14\u74e6\u6258 Stefan Salvatore",
			"\u827e\u7433\u5a1c\u00b7\u5409\u5c14\u4f2f\u7279 Elena Gilbert",
			"\u8fbe\u8499\u00b7\u8428\u5c14\u74e6\u6258 Damon Salvatore",
			"\u6770\u91cc\u7c73\u00b7\u5409\u5c14\u4f2f\u7279 Jeremy Gilbert",
			"\u5361\u7f57\u7433\u00b7\u798f\u5e03\u65af Caroline Forbes"};
		// Each fixed entry is shown with the platform's one-line text row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,pre);
		mMyBlackListView.setAdapter(adapter);
		mInflater = LayoutInflater.from(this);
		mFriendManager = new FriendManager(this);
		// Setting the listener is what routes request results back to mHttpRequestListeners.
		mFriendManager.setHttpRequestListeners(mHttpRequestListeners);
	}
	/**
	 * The pull listener sets this to 1 on refresh and adds 1 on load-more before requesting.
	 */
	int pageNumber = 1;
	public void getNetData() {
		getMyBlackListHttp(pageNumber);
	}
	public void getMyBlackListHttp(int pageNumber) {
		// Sends the request under the tag "getBlackList". FriendManager reports the result under
		// that same tag.
		mFriendManager.getMyBlackListHttp("getBlackList");
	}
	public void canBlackFromListHttp(int pagerNumber) {
		// Passes a fixed first argument along with the tag "cacelFriendBlack".
		mFriendManager.cancelBlack("1","cacelFriendBlack");
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("你猜啊~ 0,0");
		// Every item uses group 0, with ids 2 to 5 shown in order 1 to 4. onContextItemSelected
		// does not check which id was picked.
		menu.add(0, 2, 1, "海贼王");
		menu.add(0, 3, 2, "暮光之城");
		menu.add(0, 4, 3, "吸血鬼日记");
		menu.add(0, 5, 4, "齐天大圣");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast holds because the menu was registered on an AdapterView, and info.position is
		// the row that was long-pressed.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int listPosition = info.position;
		Log.d("aa", "onContextItemSelected position:"+listPosition);
		// Returning true marks the selection as handled, so it is not passed on to other handlers.
		return true;
	}

	private XListView.IXListViewListener mMyRouteListIXListViewListener = new XListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
			pageNumber = 1;
			getMyBlackListHttp(pageNumber);
		}
		@Override
		public void onLoadMore()
		{
			pageNumber++;
			getMyBlackListHttp(pageNumber);
		}
	};
	/** HTTP请求事件 监听器 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners()
	{
		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag)
		{
			log("beforeHttpRequest() ...");

			// All three callbacks act only on the "getRouteDtail" tag.
			if("getRouteDtail".equals(requestTag))  // 行程详情请求
			{
			}
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse)
		{
			log("receiveResponse() ... requestTag =="+requestTag);

			if("getRouteDtail".equals(requestTag))  // 行程详情请求
			{
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag)
		{
			log("errorResponse() ...");

			if("getRouteDtail".equals(requestTag))  // 行程详情请求
			{
			}
		}
	};
	class BlackListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Reads mUserList directly, so that list must be set before this adapter is attached.
			return mUserList.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A null convertView means nothing can be recycled, so the row is inflated and its
			// views are cached in a ViewHolder on the tag. Later calls reuse them.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.blacklist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
				viewHolder.imgContent = (ImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
		class ViewHolder {
			public TextView tvName;
			public ImageView imgContent;
		}
	}
}
