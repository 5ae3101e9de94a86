/*
 * Lists conversation partners, each row with a head portrait, name, last-message preview, time,
 * unread badge and send-failure icon. getView reads one InterlocutorInfo per row and maps the last
 * message type to preview text. It shows the badge only for a positive unread count and alternates
 * the row background by position. Head images load through loadHeadImg and the adapter's
 * AsyncBitmapLoader, with a default head drawable until a bitmap is ready. The list is held by
 * reference and must be non-null, since getCount calls size on it.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.api.FriendManager;
import com.torlerix.owner.entity.InterlocutorInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.DateUtils;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.UnReadImage;

import java.util.List;

/**
 * 头像列表适配器
 */
public class MsgSenderListLoadImageAdapter extends BaseAdapter
{
	private Context mContext = null;
	private List<InterlocutorInfo> mMsgsInfoList = null;
	private AsyncBitmapLoader asyncLoader = null;
	private FriendManager mFriendManager;
	/**
	 * Log tag for the row-binding logs in getView.
	 */
	private String tag = "MsgSenderListLoadImageAdapter";
	

	public MsgSenderListLoadImageAdapter(Context context,
			List<InterlocutorInfo> msgsInfoList)
	{
		mContext = context;
		mMsgsInfoList = msgsInfoList;
		asyncLoader = new AsyncBitmapLoader();
	}

	public void setFriendManager(FriendManager mFriendManager)
	{
		this.mFriendManager = mFriendManager;
	}

	@Override
	public int getCount()
	{
		return mMsgsInfoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mMsgsInfoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		InterlocutorInfo interlocutorInfo = mMsgsInfoList.get(position);
		ViewHolder holder = null;

		// Each row view is inflated once and its children are cached in a ViewHolder stored as the
		// tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.msg_sender_list_item, null);
			holder = new ViewHolder();
			holder.mHeadImgIv = (ImageView) convertView
					.findViewById(R.id.iv_msgSenderListItem_headPortrait);
			holder.mFriendNameTv = (TextView) convertView
					.findViewById(R.id.tv_msgSenderListItem_sendName);
			holder.mTimeTv = (TextView) convertView
					.findViewById(R.id.tv_msgSenderListItem_time);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.tv_msgSenderListItem_sendContent);
			holder.unreadImage = (UnReadImage)convertView.findViewById(R.id.unread);
			holder.mMsgIcon = (ImageView) convertView.findViewById(R.id.iv_msgSenderListItem_msgIcon);
		
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// The tag records this row's URL. The load callback applies a bitmap only when
		// Util.isCurImage accepts the view and that URL.
		holder.mHeadImgIv.setTag(interlocutorInfo.getHeadImgUrl());
		loadHeadImg(holder.mHeadImgIv, interlocutorInfo.getHeadImgUrl());

		holder.mFriendNameTv.setText(interlocutorInfo.getFriendName());
		// The preview depends on the last message type: 1 and 4 show the stored content, while 2
		// and 3 show the photo and audio strings. Any other type leaves the text that is already
		// in the view.
		LogUtil.log(tag, "position:"+position+"mContent=="+interlocutorInfo.getLastMsgContent());
	// 1为文字信息 2为图片信息  3为音频信息  4为位置信息 
	if("1".equals(interlocutorInfo.getLastMsgType())){
	     // 1为文字信息
		holder.mContent.setText(interlocutorInfo.getLastMsgContent());
 }else if("2".equals(interlocutorInfo.getLastMsgType())){
	    //"2"为图片信息
	   holder.mContent.setText(mContext.getString(R.string.msg_photo));
}else if("3".equals(interlocutorInfo.getLastMsgType())){
	    //"3"为音频信息
	   holder.mContent.setText(mContext.getString(R.string.msg_audio));
}else if("4".equals(interlocutorInfo.getLastMsgType())){
	       // "4"为位置信息 
       holder.mContent.setText(interlocutorInfo.getLastMsgContent());
 	}
		
		LogUtil.log(tag, "date:"+interlocutorInfo.getLastMsgTime());
		holder.mTimeTv.setText(DateUtils
				.formateString(interlocutorInfo.getLastMsgTime()));
		LogUtil.log(tag, "position:"+position+"type=="+interlocutorInfo.getMsgTheme());

		// The unread count is turned into text, checked with Util.isEmpty and parsed. A value
		// above 0, such as 3, shows the badge with "3"; otherwise the badge stays hidden.
		String number = String.valueOf(interlocutorInfo.getUnreadMsgNumber());
		// The badge is hidden first so a recycled row never keeps a badge from its previous item.
		holder.unreadImage.setVisibility(View.GONE);
		
		if (!Util.isEmpty(number))
		{
			if (Integer.parseInt(number) > 0)
			{
				holder.unreadImage.setVisibility(View.VISIBLE);
				holder.unreadImage.setUnreadText(number);
			}
			else
			{
				holder.unreadImage.setVisibility(View.GONE);
			}
		}
		//处理发送状态
		String sendStatus = interlocutorInfo.getSendStatus();
		// Only status "2" shows the send-failure icon. "0" and every other value hide it, which
		// also resets recycled rows.
		if ("2".equals(sendStatus))
		{
			holder.mMsgIcon.setImageResource(R.drawable.send_fail_icon);
			holder.mMsgIcon.setVisibility(View.VISIBLE);
		}
		else if ("0".equals(sendStatus))
		{
			holder.mMsgIcon.setVisibility(View.GONE);
		}
		else
		{
			holder.mMsgIcon.setVisibility(View.GONE);
		}
		
		// Even positions use the first selector and odd ones the second, so rows 0, 2 and 4 share
		// one background and rows 1, 3 and 5 the other.
		if (position % 2 == 0)
		{
			//设置背景
			convertView
					.setBackgroundResource(R.drawable.order_item_first_selector);
		}
		else
		{
			convertView
					.setBackgroundResource(R.drawable.order_item_second_selector);
		}

		return convertView;
	}

	class ViewHolder
	{
		public ImageView mHeadImgIv;
		public TextView mFriendNameTv;
		public TextView mTimeTv;
		public TextView mContent;
		public Button mBtn;
		public UnReadImage unreadImage;
		public ImageView mMsgIcon;
	}

	public void loadHeadImg(final ImageView view, final String imgStr)
	{

		// A bitmap returned right away is shown directly; null gives the default head drawable
		// until the callback may set one.
		Bitmap bitmap = asyncLoader.loadBitmap(view, imgStr,
				new AsyncBitmapLoader.ImageCallBack()
				{
					public void imageLoad(ImageView imageView, Bitmap bitmap)
					{

						if (Util.isCurImage(imageView, imgStr))
						{

							imageView.setImageBitmap(bitmap);

						}
					}
				});
		if (bitmap == null)
		{
			view.setImageResource(R.drawable.default_head_img);
		}
		else
		{
			view.setImageBitmap(bitmap);
		}

	}

}
