/*
 * Binds a list of chat messages to ListView rows, using a left-side layout for received messages
 * and a right-side layout for sent ones, chosen by the message source. getView takes each MsgInfo
 * and reuses the ViewHolder stored on a recycled row. It shows text, image or voice content
 * according to the message type. Avatars and images load through one shared AsyncBitmapLoader.
 * Voice rows get a duration label and a width scaled by the length of a locally stored audio file.
 * Taps, long presses and taps on the failed-send icon go to a ChatMsgViewAdapterListeners set by
 * the caller, and are ignored while none is set.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.MsgInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

import java.io.File;
import java.util.List;

/**
 * @ClassName: ChatMsgViewAdapter
 * @Description: 聊天消息列表对应的Adapter
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	
	/**
	 * The caller's list is stored as given, so changes the caller makes to it show up here; the
	 * caller must call notifyDataSetChanged afterwards for the ListView to redraw.
	 */
	private List<MsgInfo> mMsgInfoList;	 	  // 消息对象数组
	private LayoutInflater mInflater;
	private Context mContext;
	private AsyncBitmapLoader mBitmapLoader;  // Bitmap
	/**
	 * Null until setFriendImgStr is called; every received row passes it to loadHeadImg as its
	 * avatar source.
	 */
	private String mFriendImgStr;      // 好友的头像链接
	/**
	 * Read once in the constructor from preferences, so a later change to the stored value is not
	 * seen by an existing adapter.
	 */
	private String mMyImgStr;          // 自己的头像链接
	private ChatMsgViewAdapterListeners mChatMsgViewAdapterListeners;  // 点击事件接口
	
	/** 消息视图类型 */
	public interface IMsgViewType {
		/**
		 * Values returned by getItemViewType; Android requires them to lie in 0 to
		 * getViewTypeCount() - 1, so adding a type means raising the count as well.
		 */
		int IMVT_COM_MSG = 0; // 收到对方的消息
		int IMVT_TO_MSG = 1; // 自己发送出去的消息
	}

	public ChatMsgViewAdapter(Context context, List<MsgInfo> coll) {
		mContext = context;
		mMsgInfoList = coll;
		mInflater = LayoutInflater.from(mContext);
		mBitmapLoader = new AsyncBitmapLoader();
		// 保存的是自己的头像地址
		mMyImgStr = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "HeadImg", "");
	}
	
	/* 点击事件接口 */
	public interface ChatMsgViewAdapterListeners {
		/** 消息点击 */
		void contentViewOnClick(MsgInfo msgInfo, int pos);
		
		/** 发送失败图标点击 */
		void FailcontentViewOnClick(MsgInfo msgInfo, int pos);
		
		/** 长按点击 */
		void contentViewOnLongClick(MsgInfo msgInfo, int pos);
	}
	
	public  String getFriendImgStr() {
		return mFriendImgStr;
	}
	
	public  void setFriendImgStr(String friendImgStr) {
		mFriendImgStr = friendImgStr;
	}

	public void setChatMsgViewAdapterListeners(
			ChatMsgViewAdapterListeners chatMsgViewAdapterListeners) {
		mChatMsgViewAdapterListeners = chatMsgViewAdapterListeners;
	}
	
	public int getCount() {
		return mMsgInfoList.size();
	}
	
	public Object getItem(int position) {
		return mMsgInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * @Description: 返回Item数据类型标签
	 */
	public int getItemViewType(int position) {
		MsgInfo entity = mMsgInfoList.get(position);
		// Only the exact string "0" counts as sent. Null, "1" or any other value is treated as
		// received, which matches the branch getView takes.
		if ("0".equals(entity.getMsgSource())) {  
			return IMsgViewType.IMVT_TO_MSG;
		} else {
			return IMsgViewType.IMVT_COM_MSG;
		}
	}

	/** 返回Item视图类型数目 */
	public int getViewTypeCount() {
		// With two types, the ListView only passes getView a convertView inflated for the same
		// type as the row. That is why the getTag casts below can reuse a holder without checking
		// left against right.
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		final MsgInfo msgInfo = mMsgInfoList.get(position);
		/**
		 *  msg.getSource 是0时，说明是自己发出去的消息，是1，说明是别人发过来的消息 
		 */
		boolean isComMsg  = true;
		if ("0".equals(msgInfo.getMsgSource())) {  
			isComMsg =false;
		}

		if (isComMsg) { //收到的消息
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chatting_item_left, null);
				holder = new ViewHolder();
				holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.isComMsg = isComMsg;
				holder.userPhoto = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.liContent = (LinearLayout) convertView.findViewById(R.id.li_chatcontent);
				convertView.setTag(holder);
				
				// 附加文本(如：语音消息的时长等)
				holder.subjoinTv = (TextView) convertView.findViewById(R.id.tv_chattingItemLeft_subjoin);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				
			// 设置消息发送的时间
			holder.tvSendTime.setText(DateUtils.formateString(msgInfo.getChatCreated()));
			
			// 获取内容图像
			holder.imgContent = (ImageView) convertView.findViewById(R.id.img_chatcontent);

			// 获取语音消息的图片
			holder.imgVoice = (ImageView) convertView.findViewById(R.id.img_chatVoice);
			
			/* 设置内容参数 */
			RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Layout params are replaced on every bind, so a recycled row that last held a
			// fixed-width voice message goes back to wrap-content before the type branch. A voice
			// message may set a fixed width again below.
			contentParam.addRule(RelativeLayout.RIGHT_OF, R.id.iv_userhead);
			holder.liContent.setLayoutParams(contentParam);
			
			/* 消息类型 1文本  2图片   3语音   4通知  */
						
			// 默认隐藏附加文本
			UIHelper.hideView(holder.subjoinTv);
			
			// 判断类型
			if (msgInfo.getMessageType().equals("1")) {   // 文本消息
				UIHelper.showView(holder.tvContent);
				UIHelper.hideView(holder.imgContent);
				UIHelper.hideView(holder.imgVoice);
				holder.tvContent.setText(msgInfo.getMessageContent());
			} else if (msgInfo.getMessageType().equals("3")) {   // 语音消息
				// 语音时长
				int duration = getMediaDurationInt(msgInfo.getMessageContent());
				// The formatter is called even when the duration is 0 because the file was not
				// found. The label is shown only if it returns a non-empty string.
				String mediaDuration = Util.formatVoiceChatDuration(duration);
				LogUtil.log(TAG, "mediaDuration = "+mediaDuration);
				if(!Util.isEmpty(mediaDuration)) {
					holder.subjoinTv.setText(mediaDuration);
					UIHelper.showView(holder.subjoinTv);
				} else {
					UIHelper.hideView(holder.subjoinTv);
				}
				
				// With duration 0 the wrap-content params set above stay, so a voice message with
				// no local file keeps its natural width.
				if(duration > 0) {
					/* 设置内容参数 */
					int width = getVoiceChatContentWidth(duration);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.RIGHT_OF, R.id.iv_userhead);
					holder.liContent.setLayoutParams(param);
				}
				
				// 修改UI
				UIHelper.hideView(holder.tvContent);
				UIHelper.hideView(holder.imgContent);
				UIHelper.showView(holder.imgVoice);
			} else if (msgInfo.getMessageType().equals("2")) {   // 图片消息
				UIHelper.hideView(holder.tvContent);
				UIHelper.showView(holder.imgContent);
				UIHelper.hideView(holder.imgVoice);
				// The URL is set as the view's tag before loading. The load callback passes the
				// view and that URL to Util.isCurImage and sets the bitmap only when it returns
				// true.
				holder.imgContent.setTag(msgInfo.getMessageContent());
				loadSendImg(holder.imgContent, msgInfo.getMessageContent());
			} else if(msgInfo.getMessageType().equals("4")){  // 通知消息
				LogUtil.log(TAG, " chatting_item_left 4444 xxx:"+msgInfo.getMessageContent());
				holder.tvContent.setText(msgInfo.getMessageContent());
				UIHelper.showView(holder.tvContent);
				UIHelper.hideView(holder.imgContent);
				UIHelper.hideView(holder.imgVoice);
			}
			LogUtil.log(TAG, " chatting_item_left xxx:"+msgInfo.getMessageContent()+",mFriendImgStr:"+mFriendImgStr);
			// Received rows always use the friend's avatar, so setFriendImgStr must be called
			// before rows are drawn for that avatar to appear.
			loadHeadImg(holder.userPhoto, mFriendImgStr);
		} else { // 发出去的消息
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chatting_item_right, null);
				holder = new ViewHolder();
				holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.sendFailIv=(ImageView)convertView.findViewById(R.id.iv_chattingItemRight_sendFailIcon);  //发送失败信息项
				holder.waitPb=(ProgressBar)convertView.findViewById(R.id.pb_chattingItemRight_wait);  //等待状态信息项
				holder.liContent = (LinearLayout) convertView.findViewById(R.id.li_chatcontent);
				
				// 附加文本(如：语音消息的时长等)
				holder.subjoinTv = (TextView) convertView.findViewById(R.id.tv_chattingItemRight_subjoin);
				
				holder.isComMsg = isComMsg;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置消息发送的时间
			holder.tvSendTime.setText(DateUtils.formateMillisecond(Long.valueOf(msgInfo.getChatCreated()).longValue()));
			
			// Unlike received rows, the send time above is parsed as milliseconds, and
			// Long.valueOf throws NumberFormatException if getChatCreated is null or not a plain
			// number. These three views are looked up again on each bind, after the holder is
			// obtained.
			holder.userPhoto = (ImageView) convertView.findViewById(R.id.iv_userhead);  // 头像
			holder.imgContent = (ImageView) convertView.findViewById(R.id.img_chatcontent);  // 图片
			
			// 获取语音消息的图片
			holder.imgVoice = (ImageView) convertView.findViewById(R.id.img_chatVoice);
			
			/* 设置内容参数 */
			RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Mirror of the received layout: sent content sits to the left of the avatar on the
			// right edge.
			contentParam.addRule(RelativeLayout.LEFT_OF, R.id.iv_userhead);
			holder.liContent.setLayoutParams(contentParam);
			
			// 默认隐藏附加文本
			UIHelper.hideView(holder.subjoinTv);
			
			if (msgInfo.getMessageType().equals("1")) {   //文本消息
				holder.tvContent.setText(msgInfo.getMessageContent());
				
				UIHelper.showView(holder.tvContent);
				UIHelper.hideView(holder.imgContent);
				UIHelper.hideView(holder.imgVoice);
				
			} else if (msgInfo.getMessageType().equals("3")) {   //语音消息
				
				// 语音时长
				int duration = getMediaDurationInt(msgInfo.getMessageContent());
				String mediaDuration = Util.formatVoiceChatDuration(duration);
				LogUtil.log(TAG, "mediaDuration = "+mediaDuration);
				if(!Util.isEmpty(mediaDuration)) {
					holder.subjoinTv.setText(mediaDuration);
					UIHelper.showView(holder.subjoinTv);
				} else {
					UIHelper.hideView(holder.subjoinTv);
				}
				
				if(duration > 0) {
					/* 设置内容参数 */
					int width = getVoiceChatContentWidth(duration);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.LEFT_OF, R.id.iv_userhead);
					holder.liContent.setLayoutParams(param);
				}
				
				// 修改UI
				UIHelper.hideView(holder.tvContent);
				UIHelper.hideView(holder.imgContent);
				UIHelper.showView(holder.imgVoice);
				
			} else if (msgInfo.getMessageType().equals("2")) {   //图片消息
				UIHelper.hideView(holder.tvContent);
				UIHelper.showView(holder.imgContent);
				UIHelper.hideView(holder.imgVoice);
				holder.imgContent.setTag(msgInfo.getMessageContent());
				loadSendImg(holder.imgContent, msgInfo.getMessageContent());
			} else if(msgInfo.getMessageType().equals("4")){  //提示信息
				LogUtil.log(TAG, "xxxchatting_item_right :"+msgInfo.getMessageContent());
				holder.tvContent.setText(msgInfo.getMessageContent());
				UIHelper.showView(holder.tvContent);
				UIHelper.hideView(holder.imgContent);
				UIHelper.hideView(holder.imgVoice);
			}	
			// Sent rows show the user's own avatar, read from preferences in the constructor.
			loadHeadImg(holder.userPhoto, mMyImgStr);  //设置头像	
			// 获取发送状态
			String sendStatus = msgInfo.getSendStatus();
			// Status "2" means failed and "3" means waiting. Any other value, null included, hides
			// both indicators, which also clears the indicators left by a recycled row.
			if("2".equals(sendStatus))//发送失败状态
				{
				holder.sendFailIv.setVisibility(View.VISIBLE);//显示 "发送不成功"标志
				holder.waitPb.setVisibility(View.GONE);		//  "等待状态"标志  隐藏
				// A new listener is set on each bind so that it captures this row's msgInfo and
				// position rather than those of the row the view showed before.
				holder.sendFailIv.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View arg0) {
						if(mChatMsgViewAdapterListeners!=null)
							{
								LogUtil.log(TAG,"FailonClick");
								mChatMsgViewAdapterListeners.FailcontentViewOnClick(msgInfo,position);
							}
						
					}
				});
				}
			else if("3".equals(sendStatus))  //等待状态
				{
				holder.waitPb.setVisibility(View.VISIBLE);//显示 "等待状态"标志
				holder.sendFailIv.setVisibility(View.GONE);	//   "发送不成功"标志     隐藏
				}
			else//状态为空，或者已经发出去的正常状态
			{
				holder.waitPb.setVisibility(View.GONE);//   "等待状态"标志     隐藏
				holder.sendFailIv.setVisibility(View.GONE);	//   "发送不成功"标志     隐藏
			}	
		}
	
		// Set after either branch on every call, so sent and received rows both forward clicks,
		// and each closure refers to the message now at this position.
		holder.liContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChatMsgViewAdapterListeners != null) {
					LogUtil.log(TAG, "img_chatVoice :"+msgInfo.getMessageContent());
					mChatMsgViewAdapterListeners.contentViewOnClick(msgInfo, position);
				}
			}
		});
		
		/* 长按消息内容 */
		holder.liContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mChatMsgViewAdapterListeners != null) {
					LogUtil.log(TAG, "onLongClick");
					mChatMsgViewAdapterListeners.contentViewOnLongClick(msgInfo, position);
				}
				// Returning true consumes the long press, so the click listener above does not
				// also fire.
				return true;
			}
		});
		return convertView;
	}
	
	/**
	 * @Description: 获取媒体时长
	 * @param fileUrlStr 文件链接
	 * @return
	 */
	private String getMediaDuration(String fileUrlStr) {
		String mediaDuration = null;
		if(!Util.isEmpty(fileUrlStr)) {
			int duration = getMediaDurationInt(fileUrlStr);
			if(duration > 0) {
				mediaDuration = Util.formatVoiceChatDuration(duration);
			}
		}
		return mediaDuration;
	}
	
	/**
	 * @Description: 获取媒体时长
	 * @param fileUrlStr 文件链接
	 * @return
	 */
	private int getMediaDurationInt(String fileUrlStr) {
		// Returns 0 for an empty string, a file that is missing locally, or a non-positive result
		// from Util.getMediaDuration. Callers treat 0 as "length unknown".
		int duration = 0;
		if(Util.isEmpty(fileUrlStr)) {
			return duration;
		} else {
			// Only the text after the last "/" is kept as the file name, so "a/b/v1.amr" gives
			// "v1.amr". A string with no "/" is used whole, because lastIndexOf returns -1 and the
			// substring starts at 0.
			String fileName = fileUrlStr.substring(fileUrlStr.lastIndexOf("/")+1);
			String rootPath = Environment.getExternalStorageDirectory()+"/51shunfendche/voice";
			String path = rootPath + "/" + fileName;
			File file = new File(path);
			// The file is only looked for in the voice folder on external storage. If it is not
			// visible there, the duration stays 0.
			if(file.exists() == false) {
				return duration;
			}
			
			duration = Util.getMediaDuration(path);
			if(duration <= 0) {
				duration = 0;
			}
		}
		return duration;
	}
	
	/**
	 * @Description: 获取语音消息的宽度
	 * @param duration 语音时长
	 * @return
	 */
	private int getVoiceChatContentWidth(int duration) {
		// 固定
		int maxWidth = (int) mContext.getResources().getDimension(R.dimen.voiceChat_content_maxWidth);
		// 固定
		int minWidth = (int) mContext.getResources().getDimension(R.dimen.voiceChat_content_minWidth);
		int width = minWidth;
		// Duration is in milliseconds. Integer division drops the fraction, so anything under 1000
		// ms keeps minWidth.
		int s = duration/1000;
		if(s > 0) {
			if(s > 50) {
				width = maxWidth;
			} else {
				// Width grows linearly from 1 to 50 seconds. With minWidth 100 and maxWidth 300, s
				// = 10 gives 200 / 50 * 10 + 100 = 140, s = 50 gives 300, and anything longer is
				// clamped to 300 above.
				width = (int) ((float) (maxWidth - minWidth) / 50 * s) + minWidth;
			}
		}
		
		return width;
	}

	/**
	 * One holder per inflated row, stored as the view's tag. sendFailIv and waitPb are only
	 * assigned for the right-side layout, so they stay null in holders of received rows.
	 */
	static class ViewHolder {
		public TextView tvSendTime;  //发送的时间
		public TextView tvUserName;  //昵称
		public TextView tvContent;   //内容
		public TextView subjoinTv;    //语音消息附加文本
		public boolean isComMsg = true;
		public ImageView userPhoto;  //头像
		public ImageView imgContent;  //图像
		public LinearLayout liContent; //内容的布局
		
		public ImageView sendFailIv;//发送失败信息项
		public ProgressBar waitPb;	//等待状态信息项
		public ImageView imgVoice; // 语音消息的图片
	}
	
	/**
	 * @Description: 显示或隐藏ImageView
	 * @param holder
	 * @param visible
	 */
	public void showorHiderChatImage(ViewHolder holder, int visible) {
		// visible takes View.VISIBLE, View.INVISIBLE or View.GONE.
		holder.imgContent.setVisibility(visible);
	}
	
	/**
	 * @Description: 显示或隐藏TextView
	 * @param holder
	 * @param visible
	 */
	public void showorHiderChatContent(ViewHolder holder, int visible) {
		holder.tvContent.setVisibility(visible);
	}
	
	/**
	 * @Description: 显示头像
	 * @param view
	 * @param imgStr
	 */
	public void loadHeadImg(ImageView view, final String imgStr) {
		// A bitmap returned at once is shown right away. The callback sets a bitmap that arrives
		// later only if Util.isCurImage still matches the view to imgStr, so a row recycled in the
		// meantime keeps its new image.
		Bitmap bitmap = mBitmapLoader.loadBitmap(view,imgStr, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageBitmap) {
				if (Util.isCurImage(imageView, imgStr)) {
					imageView.setImageBitmap(imageBitmap);
				}
			}
		});
		// A null return means no bitmap is ready yet, so the default head image shows until the
		// callback supplies one.
		if (bitmap == null){
			view.setImageResource(R.drawable.default_head_img);
		}  
		else{  
			view.setImageBitmap(bitmap);  
		}
	}

	public void loadSendImg(ImageView view, final String imgStr) {
		// getDimension returns pixels. The values are truncated to int and passed to loadBitmap
		// together with the view.
		int imgWidth = (int) mContext.getResources().getDimension(R.dimen.chatMsg_img_width);
		int imgHeigth = (int) mContext.getResources().getDimension(R.dimen.chatMsg_img_height);
		
		LogUtil.log(TAG,"loadsendImag imgStr:"+imgStr);
		Bitmap bitmap = mBitmapLoader.loadBitmap(view,imgStr, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				if (Util.isCurImage(imageView, imgStr)) {
					imageView.setImageBitmap(bitmap);
				}
			}}, imgWidth, imgHeigth);
		if (bitmap == null){
			// This is the placeholder for message images, separate from the default avatar used in
			// loadHeadImg.
			view.setImageResource(R.drawable.default_img);
		}  
		else{  
			view.setImageBitmap(bitmap);  
		}
	}
	
	public  Bitmap getThumbnail(Bitmap bm, ImageView view){
		// The view must already be laid out. Before layout, getWidth and getHeight return 0, and
		// createScaledBitmap throws IllegalArgumentException for a non-positive size.
		Bitmap bitmap=Bitmap.createScaledBitmap(bm, view.getWidth(),view.getHeight(), true);
		return bitmap;
	}
}
