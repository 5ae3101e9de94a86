/*
 * Lists pending friend-verification messages and lets the user approve them. Rows live in a
 * per-user ValidateMsgDB, and the screen shows what refreshUiData reads back from that database:
 * at start-up, after the server's getAllStayValidate reply is parsed and stored, and after each
 * approval. Approving a row sends FriendManager.validateFriend tagged "verifyPass" with the row's
 * index, which the response handler uses to update that row in the database. The order in onCreate
 * matters, since initData needs the list view from initViews and refreshUiData needs the database
 * from initData.
 */
package com.torlerix.owner.ui;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.FriendManager;
import com.torlerix.owner.db.ValidateMsgDB;
import com.torlerix.owner.entity.InterlocutorInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DBHelper;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  解决的问题: 验证信息
 *
 */
public class FriendValidateActivity extends BaseActivity{
	
	private ListView mRecommendListView;
	private ValidateAdapter mAdapter;
	
	private InterlocutorInfo mInfo;
	private List<InterlocutorInfo> mAllStayValidates;
	private ValidateMsgDB mValidateDB;

	private LayoutInflater mLayoutInflater;
	private AsyncBitmapLoader asyncLoader = null;// 头像异步加载
	
	
	/** 用户Id */
	private String mUserId;
	/** 请求参数 */
	private FriendManager mFriendManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.friend_news_recommend);
	
		// 绑定控件
		initViews();
		// 初始化数据
		initData();
		// 初始化UI数据
		refreshUiData();
		// 初始化异步网络数据
		getNetData();
	}	
	
	
	/** 初始化数据 */
	public void initData() {
		mUserId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "UserId", "");
		// The database name is suffixed with the stored UserId, so each user's messages are kept
		// in a separate database.
		mValidateDB = new ValidateMsgDB(new DBHelper(mContext, "shunfengche_db_" + mUserId));  
		mAdapter = new ValidateAdapter();
		mAllStayValidates = new ArrayList<InterlocutorInfo>();
		// The adapter reads mAllStayValidates directly, so that list has to exist before the
		// adapter is attached; it is created just above.
		mRecommendListView.setAdapter(mAdapter);

		mFriendManager = new FriendManager(this);
		mFriendManager.setHttpRequestListeners(mHttpRequestListeners);
		// The title bar is set up only when mFriendTop is non-null: its right button is hidden,
		// back finishes the screen and the operation callback does nothing.
		if (mFriendTop != null) {
			mFriendTop.setTextTheme(getString(R.string.friend_recommend_msg));
			mFriendTop.setRightBtnIsHide(View.GONE);
			mFriendTop.setOperationListener(new TitleBar.OperationListener() {
				@Override
				public void operationEvent(View v) {

				}
				
				@Override
				public void backEvent() {
					finish();
				}

				
			});
		}
	}


	public void initViews() {
		mLayoutInflater = LayoutInflater.from(this);
		mRecommendListView = (ListView) findViewById(R.id.lv_friendnews);
		mLayoutInflater = LayoutInflater.from(this);
		asyncLoader = new AsyncBitmapLoader();
	}

	/** 初始化网络异步数据数据 */
	public void getNetData() {
		// The tag routes the reply to jsonParseAllStayValidate in the listener below.
		mFriendManager.getAllStayValidate("getAllStayValidate");
	}
	
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag,
				String resultResponse) {
			log("receiveResponse() ...");
			if ("getAllStayValidate".equals(requestTag)) {
				jsonParseAllStayValidate(resultResponse);
			} else if("verifyPass".equals(requestTag)) {
				// getmTag returns the row index that getView passed to validateFriend, so it
				// refers to mAllStayValidates as it stood when the button was clicked; that row is
				// updated in the database and the list is reloaded.
				int index = (Integer)(httpRequest.getmTag());
				InterlocutorInfo info = mAllStayValidates.get(index);
				mValidateDB.updateState(info);
				refreshUiData();
			}

		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			// Only a failed message fetch is reported, after which the screen redraws from the
			// database; a failed verifyPass request is not handled here.
			if (requestTag.equals("getAllStayValidate")) 
			{
				showToast(getString(R.string.serverConnectError));
				refreshUiData();
			} 
		}
	};
	
	private void jsonParseAllStayValidate(String resultResponse) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);
			checkServerResponse(resultResponseJSONObject, getString(R.string.getDataFail), true);
				// data holds a JSON object encoded as a string, so it is parsed a second time to
				// reach result and messages.
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				// Only result 101 stores messages, and the list is redrawn only when at least one
				// was stored, so an empty or failed parse leaves the rows loaded at start-up.
				if (Util.getStringFromJSONObject(dataJSONObject, "result").equals("101")) 
				{
					String msgSenderList = Util.getStringFromJSONObject(dataJSONObject, "messages");
					int lenght = jsonValidateMsg(msgSenderList);
					log("lenght:" + lenght);
					if (lenght > 0) 
					{	
						refreshUiData();
					}
				} 
		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
		}
	}
	

	/**
	 * Caches one row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		public Button btn;
		public TextView friendName;
		public ImageView mHeadImgIv;
		public TextView yetAdd;
		public TextView validateContent;
	}
	
	class ValidateAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mAllStayValidates.size();
		}

		@Override
		public Object getItem(int position) {

			// getView reads mAllStayValidates by position itself, so this returns null.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			log("getView :position:" + position);
			final int index = position;
			final InterlocutorInfo friendInfo = mAllStayValidates.get(position);
			ViewHolder holder;
			// A new row is inflated and its views are looked up once, then stored as the tag;
			// recycled rows get the holder back from the tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.friend_news_recommend_item, null);
				holder = new ViewHolder();
				holder.mHeadImgIv = (ImageView) convertView
						.findViewById(R.id.iv_friendNewsItem_photo);
				holder.friendName = (TextView) convertView
						.findViewById(R.id.tv_friendNewsItem_userName);
				holder.btn = (Button) convertView
						.findViewById(R.id.vilidate);
				holder.yetAdd = (TextView) convertView
						.findViewById(R.id.tv_friendNewsItem_hasAdd);
				holder.validateContent = (TextView) convertView
						.findViewById(R.id.tv_friend_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 异步加载头像
			holder.mHeadImgIv.setTag(friendInfo.getHeadImgUrl());
			loadHeadImg(holder.mHeadImgIv, friendInfo.getHeadImgUrl());

			log("name:" + holder.friendName + ",friendInfo.getMsgIsAuth():"
					+ friendInfo.getMsgIsAuth());
			holder.friendName.setText(friendInfo.getFriendName());
			holder.validateContent.setText(friendInfo.getLastMsgContent());
			// msgIsAuth 1 shows the approve button; any other value hides it and shows the
			// already-added label instead.
			if (friendInfo.getMsgIsAuth() == 1) {
				holder.btn.setVisibility(View.VISIBLE);
				holder.yetAdd.setVisibility(View.GONE);

				// A fresh listener is attached on every bind, capturing this row's friend and
				// index, so a recycled button acts for the row it now shows.
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 发送验证通过请求
						LogUtil.log("tag", "validate pass getFriendId:"+ friendInfo.getFriendId());
						// Sends state "2" with tag "verifyPass"; the row index travels with the
						// request and comes back through getmTag in receiveResponse.
						mFriendManager.validateFriend(
								friendInfo.getFriendId(), "2", "verifyPass",
								index);

					}
				});

			} else {
				holder.btn.setVisibility(View.GONE);
				holder.yetAdd.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}
	

	/***************************************************************************************/
	/** 刷新数据+更新数据 */
	public void refreshUiData() {
		// Reloads from the database before notifying, so the adapter mirrors stored rows rather
		// than parsed server data.
		msgPageGetInterlocutorRecordFromDB();
		for (InterlocutorInfo info : mAllStayValidates) {
			log("info:" + info);
		}
		mAdapter.notifyDataSetChanged();
	}

	/***************************************************************************************/
	private void msgPageGetInterlocutorRecordFromDB() {
		// Cleared first so the query replaces the rows instead of appending to them.
		mAllStayValidates.clear();
		mValidateDB.queryData(mAllStayValidates);
	}


	/**
	 * 解析验证消息并写入数据库
	 * 
	 * @param msgSenderList
	 * @return 消息数量, 解析失败时为0
	 */
	private int jsonValidateMsg(String msgSenderList) {
		// Returns the number of array entries, or 0 for a null string, an empty array or any
		// exception while parsing or storing.
		int size = 0;

		if (msgSenderList == null) {
			size = 0;
		} else {
			try {
				JSONArray messagesJSONArray = new JSONArray(msgSenderList);
				size = messagesJSONArray.length();
				if (size < 1) {
					size = 0;
				} else {
					// Rows are collected first and inserted in one batch after the loop, so an
					// exception on any entry means none of this response is inserted.
					List<ContentValues> list = new ArrayList<ContentValues>();
					for (int i = 0; i < size; i++) {
						JSONObject MsgSenderInfoJSONObject = messagesJSONArray
								.getJSONObject(i);
						InterlocutorInfo msgSenderInfo = InterlocutorInfo
								.jsonParseFriendAuthMsg(MsgSenderInfoJSONObject);
						LogUtil.log("tag", msgSenderInfo.toString());
						ContentValues cv  = ValidateMsgDB.putData(msgSenderInfo);
						list.add(cv);
					}
					mValidateDB.batchInsertContent(list);
				}
			} catch (Exception e) {
				log(e.toString());
				showToast(getString(R.string.getDataFail));
				size = 0;
			}
		}
		return size;
	}
	
	/**
	 * 异步加载显示头像
	 * 
	 * @param view
	 * @param s 头像地址
	 */
	public void loadHeadImg(ImageView view, String s) {
		final String imgStr = s;
		// A non-null result is shown straight away; a null one shows the default head image, and
		// the callback can replace it later.
		Bitmap bitmap = asyncLoader.loadBitmap(view, imgStr,
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						String curImgStr = imageView.getTag().toString();
						// Example: a row recycled from user A to user B carries B's URL as its
						// tag, so a late bitmap for A's URL is dropped; the match ignores case.
						if (curImgStr.equalsIgnoreCase(imgStr)) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap == null) {
			view.setImageResource(R.drawable.default_head_img);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

}
