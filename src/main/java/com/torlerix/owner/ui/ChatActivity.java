/*
 * A chat screen with one friend. It loads that friend's stored messages into mMsgInfos, which the
 * list adapter renders, and appends each new outgoing text, image or voice message there before
 * sending it over HTTP. Each outgoing message is stored with status "3" first; the extended send
 * listener then rewrites its status to "1" or "2" and refreshes the conversation summary row if
 * that row still points at it. Recording, meter sampling and playback run on worker threads that
 * share the recorder, player and flags with the UI thread, and they post view changes through
 * ActivityHandler. Broadcasts trigger an unread-message fetch or close the screen when this friend
 * is deleted, and onCreate runs the rest of setup only after initData succeeds.
 */
package com.torlerix.owner.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.ChatMsgViewAdapter;
import com.torlerix.owner.api.GetUnreadChatMsgHttpRequest;
import com.torlerix.owner.api.SendChatInfoHttpRequest;
import com.torlerix.owner.db.MsgInfoDB;
import com.torlerix.owner.db.MsgInterlocutorInfoDB;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.entity.InterlocutorInfo;
import com.torlerix.owner.entity.MsgInfo;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.CommonSharedPreferences;
import com.torlerix.owner.util.DBHelper;
import com.torlerix.owner.util.HttpOperateFileUtil;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.CustomDialog;
import com.torlerix.owner.widget.ResizeLinearLayout;
import com.torlerix.owner.widget.XListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {

	/**
	 * Text and file sends both use this tag, so both kinds of send reach the same branches in the
	 * two listener objects.
	 */
	private static final String HTTP_REQUEST_TAG_SEND_MSG = "sendMsg";
	
	/**
	 * Message codes for ActivityHandler; worker threads and callbacks post these so that view
	 * changes run on the thread that owns the handler.
	 */
	private static final int MSG_DISP_RECORD_POP = 1;
	private static final int MSG_HIDE_RECORD_POP= 2;
	private static final int MSG_UPDATE_RECORD_VOLUME = 3;
	private static final int MSG_UPDATE_CHAT_MAG_ADAPTER = 4;
	
	/**
	 * updateMicStatus divides the raw amplitude by BASE before the decibel step; SPACE is the
	 * sleep in milliseconds between two samples.
	 */
	private static final int BASE = 600;
	private static final int SPACE = 300;// 间隔取样时间
	
	/**
	 * Request codes passed when launching the camera, gallery and crop screens; onActivityResult
	 * switches on them.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果    
	
	/**
	 * Item positions in the delete and send-fail dialog arrays; they are compared with the clicked
	 * index "which".
	 */
	private static final int DELETE_DIALOG_MENUID_AFRESH_0 = 0;
	private static final int SEND_FAIL_DIALOG_MENUID_AFRESH_SEND = 0;
	private static final int SEND_FAIL_DIALOG_MENUID_AFRESH_DELETE = 1;

	private LinearLayout mInputLl;// 输入 view
	private LinearLayout mTextInputLl;// 文本输入 view
	private LinearLayout mVoiceInputLl;// 语音输入 view
	private FrameLayout mChatMsgListFl;
	
	private ProgressBar mWaitPromptPb;
	private EditText mMsgEt;
	private Button mSendBtn;
	private Button mVoiceInputBtn;
	private ImageView mTitleRightImgBtn;
	private ImageView mTitleLeftImgBtn;
	private XListView mChatMsgListLv;
	private Button mTextInputBtn;
	private Button mPressOnAndSpeakBtn;
	private Button mSendImgBtn;
	private Button mSendImgBtn2;
	private RelativeLayout mRecordPopRl;
	private ImageView mRecordVolumeIv;
	private TextView mRecordPopPromptTv;
	private TextView mTitleTv;

	/**
	 * The adapter is built on this same list, so any change shows after notifyDataSetChanged, and
	 * the indexes the adapter callbacks report point into this list.
	 */
	private List<MsgInfo> mMsgInfos = new ArrayList<MsgInfo>();
	private String mUserId;
	private DBHelper mDBHelper;
	private ChatMsgViewAdapter mChatMsgViewAdapter;// 消息视图的Adapter
	/**
	 * Holds only the most recent send request; each new send replaces it, so onDestroy can stop
	 * only the last one.
	 */
	private HttpRequest mSendMsgHttpRequest;
	private GetUnreadChatMsgHttpRequest mGetUnreadChatMsgHttpRequest;
	private ResizeLinearLayout mRootResizeLinearLayout;
	private File mPhotoFile;
	/**
	 * These flags let onDestroy skip unregistering and unbinding when initData failed and nothing
	 * was registered or bound.
	 */
	private boolean isRegisterChatMsgBroadcastReceiver;
	private boolean isRegisterDeleteFriendBroadcastReceiver;
	private boolean isBindGuardService;

	/**
	 * Null until onServiceConnected runs, and reset to null when the service disconnects.
	 */
	private IMyService mGuardService = null;

	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	private String mRecordFileName;
	/**
	 * isStartRecord is true only between a successful recorder start and stopRecord;
	 * isRecordCanceled lets stopRecord cancel a start still running on the worker thread. Both are
	 * read and written under the activity's monitor.
	 */
	private boolean isStartRecord;
	private boolean isRecordCanceled;
	/**
	 * Volatile because the playback thread writes it while stopPlay reads and clears it on another
	 * thread.
	 */
	private volatile Looper mPlayLooper;

	private MsgInterlocutorInfoDB mMsgInterlocutorInfoDB;
	private MsgInfoDB mMsgInfoDB;
	private SendChatInfoHttpRequest mSendChatInfoHttpRequest;
	private String mFriendImgStr;
	private ChatMsgBroadcastReceiver mChatMsgBroadcastReceiver = new ChatMsgBroadcastReceiver();
	private DeleteFriendBroadcastReceiver mDeleteFriendBroadcastReceiver = new DeleteFriendBroadcastReceiver();
	private FriendInfo mChatFriendInfo;
	private CustomDialog mSelectImgWayDialog;

	private ActivityHandler mActivityHandler = new ActivityHandler(this);

	/**
	 * mRecordVolume is the meter level that updateRecordVolume shows; mPlayingIndex is the row
	 * whose voice is playing, or -1 for none.
	 */
	private int mRecordVolume = 0;
	private int mPlayingIndex = -1;
	
	private File mCropPhotoFile;
	private String mPhotoFileName;
	private String info;

	/**
	 * Set by DeleteChatInfo to the message before the deleted last one, so the summary row can be
	 * rebuilt from it.
	 */
	private MsgInfo msgInfo2= null;
	/**
	 * 键盘窗口布局根View大小改变监听器
	 */
	private ResizeLinearLayout.ResizeLinearLayoutListener mResizeLinearLayoutListener = new ResizeLinearLayout.ResizeLinearLayoutListener() {

		// A size change of the root layout, such as the soft keyboard opening, queues a refresh
		// through the handler, which also scrolls the list back to the last row.
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (mChatMsgViewAdapter != null) {
				mActivityHandler.sendEmptyMessage(MSG_UPDATE_CHAT_MAG_ADAPTER);
			}
		}
	};

	private ChatMsgViewAdapter.ChatMsgViewAdapterListeners mChatMsgViewAdapterListeners = new ChatMsgViewAdapter.ChatMsgViewAdapterListeners() {

		// Voice rows toggle playback, image rows open the image viewer, and route rows only log
		// their extra value. mPlayingIndex records which row's playing flag must be cleared later.
		@Override
		public void contentViewOnClick(MsgInfo msgInfo, int index) {
			if (msgInfo.getMessageType().equals("3")) {// 语音
				log(msgInfo.toString());
				if (!msgInfo.isVoicePlaying()) {
					String fileUrl = msgInfo.getMessageContent();
					startPlay(fileUrl);

					// Clears the previous row's flag so that only the tapped row shows as playing.
					// Example: row 2 is playing and row 5 is tapped; startPlay stops the old
					// player, row 2 becomes false, row 5 true, and mPlayingIndex becomes 5. The
					// bounds check guards against a list that was reloaded shorter.
					if (mPlayingIndex >= 0 && mPlayingIndex < mMsgInfos.size()) {
						MsgInfo msgInfoTmp = mMsgInfos.get(mPlayingIndex);
						msgInfoTmp.setVoicePlaying(false);
					}
					msgInfo.setVoicePlaying(true);
					mPlayingIndex = index;
				} else {
					stopPlay();
					msgInfo.setVoicePlaying(false);
					// When the tapped row is the playing one, its flag was already cleared above,
					// so only a different stale row needs clearing.
					if (mPlayingIndex >= 0 && mPlayingIndex < mMsgInfos.size() && mPlayingIndex != index) {
						MsgInfo msgInfoTmp = mMsgInfos.get(mPlayingIndex);
						msgInfoTmp.setVoicePlaying(false);
					}
					mPlayingIndex = -1;
				}
			} else if (msgInfo.getMessageType().equals("2")) {// 图片
				UIHelper.enterImageShowActivity(mContext, msgInfo.getMessageContent());
			} else if (msgInfo.getMessageType().equals("4")) {// 路线
				log(" line id = " + msgInfo.getExtra());
			}
		}

		@Override
		public void contentViewOnLongClick(MsgInfo msgInfo, int index) {
			// Compares by identity, so a callback that arrives after the list was reloaded does
			// not open a dialog for a different message.
			if (msgInfo == mMsgInfos.get(index)) {
				showItemOnLongClickDialog(index);
			}
		}

		@Override
		public void FailcontentViewOnClick(MsgInfo msgInfo, int index) {
			// Retrying goes through afreshSendMsg, which does nothing unless the message has
			// status "2".
			afreshSendMsg(index);
		}
	};

	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			// A long press starts recording, and returning true consumes it. Release is handled by
			// PressOnAndSpeakBtnOnTouchListener, which stops the recording and sends it.
			switch (v.getId()) {
			case R.id.btn_chat_pressOnAndSpeak:
				startRecord();
				break;

			default:
				break;
			}

			return true;
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};

	/**
	 * 按钮监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBtn_chat_titleLeft:
				finish();
				break;
			// Opens the friend's detail screen with a new FriendInfo that carries only the friend
			// id.
			case R.id.imgBtn_chat_titleRight:
				FriendInfo friendInfo = new FriendInfo();
				friendInfo.setFriendId(mChatFriendInfo.getFriendId());
				UIHelper.showPersonDetailFromRoute(mContext, friendInfo);
				break;
			case R.id.btn_chat_send:
				send();
				break;
			case R.id.btn_chat_textInput:
				mTextInputLl.setVisibility(View.VISIBLE);
				mVoiceInputLl.setVisibility(View.GONE);
				break;
			case R.id.btn_chat_voiceInput:
				mTextInputLl.setVisibility(View.GONE);
				mVoiceInputLl.setVisibility(View.VISIBLE);
				break;
			// Both photo buttons open the same chooser dialog.
			case R.id.btn_chat_takephoto:
			case R.id.btn_chat_takephoto2:
				createSelectedImgWayDialog();
				break;

			default:
				break;
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			log("onServiceDisconnected......");
			mGuardService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			log("onServiceConnected......");
			// Converts the binder to the service interface and passes the chat friend's id to it.
			// A RemoteException is only logged, and mGuardService stays set.
			mGuardService = IMyService.Stub.asInterface(service);
			try {
				mGuardService.setUserId(mChatFriendInfo.getFriendId());
			} catch (RemoteException e) {
				e.printStackTrace();
				log("RemoteException e = ", e);
			}
		}
	};

	/**
	 * HTTP 请求监听器对象
	 */
	private HttpRequest.HttpRequestListeners mHttpRequestListeners = new HttpRequest.HttpRequestListeners() {

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String requestTag) {
			log("beforeHttpRequest() ...");
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("receiveResponse() ...");
			// Both request kinds close the progress dialog before parsing. The send branch gets
			// back the MsgInfo that was attached with setmTag when the request was built.
			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_MSG)) {
				closeProgressDialog();
				MsgInfo msgInfo = (MsgInfo) httpRequest.getmTag();
				jsonSendMsg(resultResponse, msgInfo);
			} else if (requestTag.equals("GetUnreadChatMsg")) {
				closeProgressDialog();
				jsonGetUnreadMsg(resultResponse);
			}
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String requestTag) {
			log("errorResponse() ...");
			// On a send error this only refreshes the list. Setting the message to status "2"
			// happens in threadErrorResponse.
			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_MSG)) {
				closeProgressDialog();
				showToast(getString(R.string.serverConnectError));
				mChatMsgViewAdapter.notifyDataSetChanged();
				mChatMsgListLv.setVisibility(View.VISIBLE);

			} else if (requestTag.equals("GetUnreadChatMsg")) {
				closeProgressDialog();
				showToast(getString(R.string.serverConnectError));
				// Either way the spinner is hidden and the input area and list are shown; with
				// history present the list also scrolls to its last row.
				if (mMsgInfos.size() != 0) {
					mChatMsgViewAdapter.notifyDataSetChanged();
					mChatMsgListLv.setVisibility(View.VISIBLE);
					mChatMsgListLv.setSelection(mChatMsgListLv.getCount() - 1);
					mWaitPromptPb.setVisibility(View.GONE);
					mInputLl.setVisibility(View.VISIBLE);
					mChatMsgListFl.setVisibility(View.VISIBLE);
				} else {
					mWaitPromptPb.setVisibility(View.GONE);
					mInputLl.setVisibility(View.VISIBLE);
					mChatMsgListFl.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private HttpRequest.HttpRequestExtendListeners mHttpRequestExtendListeners = new HttpRequest.HttpRequestExtendListeners() {

		// Database updates for send results are made in these extended callbacks, while
		// receiveResponse and errorResponse above handle the views.
		@Override
		public void threadReceiveResponse(HttpRequest httpRequest, String requestTag, String resultResponse) {
			log("threadReceiveResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_MSG)) {
				MsgInfo msgInfo = (MsgInfo) httpRequest.getmTag();
				httpThreadJsonSendMsg(resultResponse, msgInfo);
			}
		}

		@Override
		public void threadErrorResponse(HttpRequest httpRequest, String requestTag) {
			log("threadErrorResponse() ...");
			if (requestTag.equals(HTTP_REQUEST_TAG_SEND_MSG)) {
				// The tag is the MsgInfo that sat in mMsgInfos when the send started, so marking
				// it failed here also changes what the list shows at its next refresh.
				MsgInfo msgInfo = (MsgInfo) httpRequest.getmTag();
				msgInfo.setSendStatus("2");
				updateChatMsgToDB(msgInfo);
				InterlocutorInfo interlocutorInfo = mMsgInterlocutorInfoDB.querySingleData(msgInfo.getFriendUserId());
				if (interlocutorInfo != null) {
					// The summary row is rewritten only while its last-message time still equals
					// this message's creation time, so an older failed message cannot overwrite a
					// newer summary.
					if (interlocutorInfo.getLastMsgTime().equals(msgInfo.getChatCreated())) {
						updateInterlocutorRecordToDB(msgInfo);
					}
				}
			}
		}

		// The HttpRequestService variants are left empty; this screen issues only HttpRequest
		// objects.
		@Override
		public void threadReceiveResponse(HttpRequestService httpRequest, String requestTag, String resultResponse) {

		}

		@Override
		public void threadErrorResponse(HttpRequestService httpRequest, String requestTag) {

		}
	};

	/**
	 * If initData returns false the screen finishes without views, the service binding or
	 * receivers. Otherwise initView runs first because it reads the friend info and database
	 * helpers that initData created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setIsBindHttpRequestService(true);

		setContentView(R.layout.chat);
		if (!initData()) {
			finish();
		} else {
			initView();
			initdata();
			bindGuardService();
			registerChatMsgBroadcastReceiver();
			registerDeleteFriendBroadcastReceiver();
		}
	}

	/**
	 * Recording and playback are stopped first so the recorder and player are released, then the
	 * pending send request is stopped. Unbinding and unregistering are guarded by flags and are
	 * skipped after a failed initData.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRecord();
		stopPlay();
		if (mSendMsgHttpRequest != null) {
			mSendMsgHttpRequest.stopRequest();
			mSendMsgHttpRequest = null;
		}
		unbindGuardService();
		unregisterChatMsgBroadcastReceiver();
		unregisterDeleteFriendBroadcastReceiver();
	}

	/**
	 * Prefills the input box with the optional "info" extra read in initData.
	 */
	private void initdata() {
		if(info != null){
			mMsgEt.setText(info);
		}
		
	}

	/**
	 * Returns false, which closes the screen, when the extras, the FriendInfo, its friend id or
	 * the stored user id is missing or empty. Only after these checks are the database helpers
	 * created and the unread count cleared.
	 */
	private boolean initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return false;
		}
		mChatFriendInfo = (FriendInfo) bundle.getParcelable("FriendInfo");
		info = bundle.getString("info");
		if (mChatFriendInfo == null) {
			return false;
		}
		
		if(Util.isEmpty(mChatFriendInfo.getFriendId())){
			return false;
		}
		

		mFriendImgStr = mChatFriendInfo.getHeadImgUrl();
		
		log("mFriendImgStr:" + mFriendImgStr + ",id :"+mChatFriendInfo.getFriendId());

		mUserId = CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "UserId", "");
		if (Util.isEmpty(mUserId)) {
			return false;
		}

		isBindGuardService = false;

		mDBHelper = new DBHelper(mContext, "shunfengche_db_");
		mMsgInterlocutorInfoDB = new MsgInterlocutorInfoDB(mContext);
		mMsgInfoDB = new MsgInfoDB(mContext);
		
		// Opening the chat counts as reading it, so the friend's unread counter in the summary
		// table is set to zero.
		emptyUnreadMsgNumberToDB(mChatFriendInfo.getFriendId());
		
		return true;
	}

	private void initView() {
		mRootResizeLinearLayout = (ResizeLinearLayout) findViewById(R.id.Resizell_chat_root);
		mRootResizeLinearLayout.setListener(mResizeLinearLayoutListener);

		mTitleTv = (TextView) findViewById(R.id.tv_chat_title);
		mTitleTv.setText(mChatFriendInfo.getName());

		mTitleLeftImgBtn = (ImageView) findViewById(R.id.imgBtn_chat_titleLeft);
		mTitleLeftImgBtn.setOnClickListener(mOnClickListener);

		mTitleRightImgBtn = (ImageView) findViewById(R.id.imgBtn_chat_titleRight);
		mTitleRightImgBtn.setOnClickListener(mOnClickListener);

		mChatMsgListLv = (XListView) findViewById(R.id.lv_chat_chatMsglist);
		mChatMsgListLv.setOnItemClickListener(mOnItemClickListener);
		mChatMsgListLv.setPullRefreshEnable(false);
		mChatMsgListLv.setPullLoadEnable(false);

		// The adapter shares mMsgInfos and reports taps through mChatMsgViewAdapterListeners; it
		// also gets the friend's avatar string for incoming rows.
		mChatMsgViewAdapter = new ChatMsgViewAdapter(mContext, mMsgInfos);
		mChatMsgViewAdapter.setChatMsgViewAdapterListeners(mChatMsgViewAdapterListeners);
		mChatMsgViewAdapter.setFriendImgStr(mFriendImgStr);
		mChatMsgListLv.setAdapter(mChatMsgViewAdapter);

		mTextInputLl = (LinearLayout) findViewById(R.id.ll_chat_textInput);
		mTextInputLl.setVisibility(View.VISIBLE);

		mVoiceInputLl = (LinearLayout) findViewById(R.id.ll_chat_voiceInput);// 语音输入

		mInputLl = (LinearLayout) findViewById(R.id.ll_chat_Input);

		mMsgEt = (EditText) findViewById(R.id.et_chat_msg);

		mVoiceInputBtn = (Button) findViewById(R.id.btn_chat_voiceInput);
		mVoiceInputBtn.setOnClickListener(mOnClickListener);

		mSendBtn = (Button) findViewById(R.id.btn_chat_send);
		mSendBtn.setOnClickListener(mOnClickListener);

		mTextInputBtn = (Button) findViewById(R.id.btn_chat_textInput);
		mTextInputBtn.setOnClickListener(mOnClickListener);

		mPressOnAndSpeakBtn = (Button) findViewById(R.id.btn_chat_pressOnAndSpeak);
		mPressOnAndSpeakBtn.setOnLongClickListener(mOnLongClickListener);
		// The same button has a long-click listener that starts recording and a touch listener
		// that stops it on release or cancel.
		mPressOnAndSpeakBtn.setOnTouchListener(new PressOnAndSpeakBtnOnTouchListener());

		mSendImgBtn = (Button) findViewById(R.id.btn_chat_takephoto);
		mSendImgBtn2 = (Button) findViewById(R.id.btn_chat_takephoto2);

		mSendImgBtn.setOnClickListener(mOnClickListener);
		mSendImgBtn2.setOnClickListener(mOnClickListener);

		mWaitPromptPb = (ProgressBar) findViewById(R.id.pb_chat_waitPrompt);
		mChatMsgListFl = (FrameLayout) findViewById(R.id.fl_chat_chatMsglist);

		mRecordPopRl = (RelativeLayout) findViewById(R.id.rl_chat_recordPop);
		mRecordVolumeIv = (ImageView) findViewById(R.id.iv_chat_recordPopVolume);
		mRecordPopPromptTv = (TextView) findViewById(R.id.tv_chat_recordPopPrompt);

		// History is loaded synchronously from the database before the first draw. Both branches
		// reveal the input area and list, and only non-empty history is scrolled to its last row.
		getChatMsgFromDB();
		if (mMsgInfos.size() != 0) {
			mChatMsgViewAdapter.notifyDataSetChanged();
			mChatMsgListLv.setVisibility(View.VISIBLE);
			mChatMsgListLv.setSelection(mChatMsgListLv.getCount() - 1);
			mWaitPromptPb.setVisibility(View.GONE);
			mInputLl.setVisibility(View.VISIBLE);
			mChatMsgListFl.setVisibility(View.VISIBLE);
		} else {
			mWaitPromptPb.setVisibility(View.GONE);
			mInputLl.setVisibility(View.VISIBLE);
			mChatMsgListFl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the handler's thread; it refreshes the rows and keeps the newest message in view.
	 */
	private void updateChatMsgAdapter() {
		if (mChatMsgViewAdapter != null) {
			mChatMsgViewAdapter.notifyDataSetChanged();
			mChatMsgListLv.setSelection(mChatMsgListLv.getCount() - 1);
		}
	}

	/**
	 * Clears the meter image and level so a new recording does not start with the previous
	 * recording's volume.
	 */
	private void dispRecordPop() {
		log("dispRecordPop");
		mRecordPopRl.setVisibility(View.VISIBLE);
		mRecordVolumeIv.setImageBitmap(null);
		mRecordPopPromptTv.setText(getString(R.string.recordPop_prompt_one));
		mRecordVolume = 0;
	}

	private void updateRecordVolume() {

		// Levels 0 to 7 map to a blank image or the matching volume image; anything above 7 shows
		// the level 7 image.
		switch (mRecordVolume) {
		case 0:
			mRecordVolumeIv.setImageBitmap(null);
			break;
		case 1:
			mRecordVolumeIv.setImageResource(R.drawable.recorder_volume_1);
			break;
		case 2:
			mRecordVolumeIv.setImageResource(R.drawable.recorder_volume_2);
			break;
		case 3:
			mRecordVolumeIv.setImageResource(R.drawable.recorder_volume_3);
			break;
		case 4:
			mRecordVolumeIv.setImageResource(R.drawable.recorder_volume_4);
			break;
		case 5:
			mRecordVolumeIv.setImageResource(R.drawable.recorder_volume_5);
			break;
		case 6:
			mRecordVolumeIv.setImageResource(R.drawable.recorder_volume_6);
			break;
		case 7:
			mRecordVolumeIv.setImageResource(R.drawable.recorder_volume_7);
			break;
		default:
			mRecordVolumeIv.setImageResource(R.drawable.recorder_volume_7);
			break;
		}
	}

	private void hideRecordPop() {
		log("hideRecordPop");
		if (mRecordPopRl != null) {
			mRecordPopRl.setVisibility(View.GONE);
		}
	}

	/**
	 * The flag is set right after bindService so unbindGuardService can release the connection in
	 * onDestroy.
	 */
	private void bindGuardService() {
		Intent intent = new Intent(mContext, GuardService.class);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		isBindGuardService = true;
	}

	private void unbindGuardService() {
		if (isBindGuardService) {
			unbindService(mServiceConnection);
			isBindGuardService = false;
		}
	}

	/**
	 * 从数据库获取消息数据
	 */
	private void getChatMsgFromDB() {
		// queryData is given the list to fill, so clearing it first keeps a reload from
		// duplicating rows.
		mMsgInfos.clear();
		mMsgInfoDB.queryData(mMsgInfos, mChatFriendInfo.getFriendId());
	}

	/**
	 * 把单条消息数据插入数据库
	 */
	private void insertChatMsgToDB(MsgInfo msgInfo) {
		if (msgInfo != null) {
			mMsgInfoDB.insertMsg(msgInfo);
		}
	}

	/**
	 * 更新数据库的消息记录
	 * @param msgInfo
	 */
	private void updateChatMsgToDB(MsgInfo msgInfo) {
		if (msgInfo != null) {
			mMsgInfoDB.update(msgInfo);
		}
	}

	/**
	 * Builds a full summary row from the friend info and this message, with the unread count reset
	 * to 0, then broadcasts the change so any receiver of that action can reload.
	 */
	private void updateInterlocutorRecordToDB(MsgInfo msgInfo) {
		if (msgInfo == null) {
			return;
		} 
		InterlocutorInfo interlocutorInfo = new InterlocutorInfo();
		interlocutorInfo.setFriendId(mChatFriendInfo.getFriendId());
		interlocutorInfo.setFriendName(mChatFriendInfo.getName());
		interlocutorInfo.setHeadImgUrl(mChatFriendInfo.getHeadImgUrl());
		interlocutorInfo.setLastMsgContent(msgInfo.getMessageContent());
		interlocutorInfo.setLastMsgTime(msgInfo.getChatCreated());
		interlocutorInfo.setLastMsgType(msgInfo.getMessageType());
		interlocutorInfo.setUnreadMsgNumber(0);
		interlocutorInfo.setSendStatus(msgInfo.getSendStatus());
		
		mMsgInterlocutorInfoDB.update(interlocutorInfo);
		
		Intent intent = new Intent("MARIANA_OWNER_INTERLOCUTOR_DB_CHANGE_BROADCAST");
		sendBroadcast(intent);
	}

	/**
	 * 清空数据库对话聊天未读消息数量
	 */
	private void emptyUnreadMsgNumberToDB(String userId) {
		if (!Util.isEmpty(userId)) {
			mMsgInterlocutorInfoDB.emptyUnreadMsgNumberToDB(userId);
		}
	}

	/**
	 * Http 发送单条消息请求
	 */
	private void sendMsgHttpRequest(String userId, String msgType, String msgContent, Object tag) {

		// Requests missing a user id or type are dropped, and so is a text message (type "1") with
		// empty content; nothing is sent and the message keeps its current status.
		if (Util.isEmpty(userId) || Util.isEmpty(msgType)) {
			return;
		}

		if (msgType.equals("1")) {
			if (Util.isEmpty(msgContent)) {
				return;
			}
		}

		String api = "/chat/send";
		log("mSendMsgHttpRequest : api = " + api + ", listenerid = " + userId + ", messagetype = " + msgType + ", messagecontent = " + msgContent + ", phonetype = 1");
		// Sends the receiver id, the fixed phonetype "1", the message type and the text as form
		// fields.
		mSendMsgHttpRequest = new HttpRequest(mContext, api, (NameValuePair) new BasicNameValuePair("listenerid", userId), (NameValuePair) new BasicNameValuePair("phonetype", "1"), (NameValuePair) new BasicNameValuePair("messagetype", msgType), (NameValuePair) new BasicNameValuePair("messagecontent", msgContent));
		// The tag carries the MsgInfo through to the listener callbacks, which update its send
		// status.
		mSendMsgHttpRequest.setmTag(tag);
		mSendMsgHttpRequest.setRequestTag(HTTP_REQUEST_TAG_SEND_MSG);
		mSendMsgHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		mSendMsgHttpRequest.setHttpRequestExtendListeners(mHttpRequestExtendListeners);
		mSendMsgHttpRequest.sendRequest();
	}

	/**
	 * Http 获取未读消息请求
	 */
	private void getUnreadMsgHttpRequest() {
		// Created once and reused for every new-message broadcast.
		if (mGetUnreadChatMsgHttpRequest == null) {
			mGetUnreadChatMsgHttpRequest = new GetUnreadChatMsgHttpRequest(mContext, mHttpRequestListeners);
		}
		mGetUnreadChatMsgHttpRequest.sendHttpRequest();
	}

	/**
	 * Handles only the view side of a send result; the status is set in httpThreadJsonSendMsg. The
	 * data field is parsed only to check that it is valid JSON, and invalid JSON lands in the
	 * catch block with a toast.
	 */
	private void jsonSendMsg(String resultResponse, MsgInfo msgInfo) {

		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);

			if (!checkServerResponse(resultResponseJSONObject, getString(R.string.operateFail), true)) {// Server 错误返回
				mChatMsgViewAdapter.notifyDataSetChanged();
				mChatMsgListLv.setVisibility(View.VISIBLE);

			} else {

				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				new JSONObject(data);

				mChatMsgViewAdapter.notifyDataSetChanged();
				mChatMsgListLv.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			showToast(getString(R.string.operateFail));
			mChatMsgViewAdapter.notifyDataSetChanged();
			mChatMsgListLv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the final send status from the response. Example: data {"result":"101"} gives status
	 * "1"; any other result, a failed server check, or unparseable JSON gives "2". Each path then
	 * stores the message and updates the summary if it is still the latest.
	 */
	private void httpThreadJsonSendMsg(String resultResponse, MsgInfo msgInfo) {
		try {
			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);

			if (!threadCheckServerResponse(resultResponseJSONObject)) {// Server 错误返回
				msgInfo.setSendStatus("2");
				updateChatMsgToDB(msgInfo);
				InterlocutorInfo interlocutorInfo = mMsgInterlocutorInfoDB.querySingleData(msgInfo.getFriendUserId());
				if (interlocutorInfo != null) {
					if (interlocutorInfo.getLastMsgTime().equals(msgInfo.getChatCreated())) {
						updateInterlocutorRecordToDB(msgInfo);
					}
				}
			} else {
				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);
				String result = Util.getStringFromJSONObject(dataJSONObject, "result");
				if (result.equals("101")) {// 成功
					msgInfo.setSendStatus("1");
				} else {// 失败
					msgInfo.setSendStatus("2");
				}
				updateChatMsgToDB(msgInfo);
				InterlocutorInfo interlocutorInfo = mMsgInterlocutorInfoDB.querySingleData(msgInfo.getFriendUserId());
				if (interlocutorInfo != null) {
					if (interlocutorInfo.getLastMsgTime().equals(msgInfo.getChatCreated())) {
						updateInterlocutorRecordToDB(msgInfo);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));
			msgInfo.setSendStatus("2");
			updateChatMsgToDB(msgInfo);
			InterlocutorInfo interlocutorInfo = mMsgInterlocutorInfoDB.querySingleData(msgInfo.getFriendUserId());
			if (interlocutorInfo != null) {
				if (interlocutorInfo.getLastMsgTime().equals(msgInfo.getChatCreated())) {
					updateInterlocutorRecordToDB(msgInfo);
				}
			}
		}
	}

	/**
	 * Every outcome ends in the same view state (spinner hidden, input and list shown); they
	 * differ only in whether new messages were merged first.
	 */
	private void jsonGetUnreadMsg(String resultResponse) {

		try {
			log("jsonGetUnreadMsgjsonGetUnreadMsg");

			JSONObject resultResponseJSONObject = new JSONObject(resultResponse);

			if (!checkServerResponse(resultResponseJSONObject, getString(R.string.operateFail), false)) {// Server 错误返回
				if (mMsgInfos.size() != 0) {
					mChatMsgViewAdapter.notifyDataSetChanged();
					mChatMsgListLv.setVisibility(View.VISIBLE);
					mChatMsgListLv.setSelection(mChatMsgListLv.getCount() - 1);
					mWaitPromptPb.setVisibility(View.GONE);
					mInputLl.setVisibility(View.VISIBLE);
					mChatMsgListFl.setVisibility(View.VISIBLE);
				} else {
					mWaitPromptPb.setVisibility(View.GONE);
					mInputLl.setVisibility(View.VISIBLE);
					mChatMsgListFl.setVisibility(View.VISIBLE);
				}
			} else {

				String data = Util.getStringFromJSONObject(resultResponseJSONObject, "data");
				JSONObject dataJSONObject = new JSONObject(data);

				String result = Util.getStringFromJSONObject(dataJSONObject, "result");
				if (result.equals("101")) {// 成功

					String msg = Util.getStringFromJSONObject(dataJSONObject, "list");
					if (mGetUnreadChatMsgHttpRequest != null) {
						// The helper receives both tables, the friend id and the shared list, and
						// returns how many messages it added; any additions cause a one-second
						// vibration.
						int addMsgNumber = mGetUnreadChatMsgHttpRequest.jsonParseUnreadChatMsgList(msg, mMsgInterlocutorInfoDB, mMsgInfoDB, mChatFriendInfo.getFriendId(), mMsgInfos);
						if (addMsgNumber > 0)
							Util.vibrate(this, 1000L);
					}

					if (mMsgInfos.size() != 0) {// 有消息
						mChatMsgViewAdapter.notifyDataSetChanged();
						mChatMsgListLv.setVisibility(View.VISIBLE);
						mChatMsgListLv.setSelection(mChatMsgListLv.getCount() - 1);
						mWaitPromptPb.setVisibility(View.GONE);
						mInputLl.setVisibility(View.VISIBLE);
						mChatMsgListFl.setVisibility(View.VISIBLE);
					} else {
						mWaitPromptPb.setVisibility(View.GONE);
						mInputLl.setVisibility(View.VISIBLE);
						mChatMsgListFl.setVisibility(View.VISIBLE);
					}

				} else {// 失败
					if (mMsgInfos.size() != 0) {// 获取未读消息失败，但是有历史消息
						mChatMsgViewAdapter.notifyDataSetChanged();
						mChatMsgListLv.setVisibility(View.VISIBLE);
						mChatMsgListLv.setSelection(mChatMsgListLv.getCount() - 1);
						mWaitPromptPb.setVisibility(View.GONE);
						mInputLl.setVisibility(View.VISIBLE);
						mChatMsgListFl.setVisibility(View.VISIBLE);
					} else {
						mWaitPromptPb.setVisibility(View.GONE);
						mInputLl.setVisibility(View.VISIBLE);
						mChatMsgListFl.setVisibility(View.VISIBLE);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			log(getString(R.string.serverResponseResult));

			if (mMsgInfos.size() != 0) {// 服务器返回数据无效，但是有历史消息
				mChatMsgViewAdapter.notifyDataSetChanged();
				mChatMsgListLv.setVisibility(View.VISIBLE);
				mChatMsgListLv.setSelection(mChatMsgListLv.getCount() - 1);
				mWaitPromptPb.setVisibility(View.GONE);
				mInputLl.setVisibility(View.VISIBLE);
				mChatMsgListFl.setVisibility(View.VISIBLE);
			} else {
				mWaitPromptPb.setVisibility(View.GONE);
				mInputLl.setVisibility(View.VISIBLE);
				mChatMsgListFl.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Empty text is ignored with no prompt, whitespace-only text shows a prompt, and other text is
	 * trimmed before sending, so "  hi " is sent as "hi".
	 */
	private void send() {
		String contString = mMsgEt.getText().toString();
		if (contString.length() > 0) {
			String contStringTrim = contString.trim();
			if (contStringTrim.length() > 0) {
				MsgInfo msgInfo = new MsgInfo();
				// The creation time in milliseconds, kept as a string, also identifies the message
				// when the summary row is matched and when the message is deleted.
				msgInfo.setChatCreated(System.currentTimeMillis() + "");
				msgInfo.setMessageContent(contStringTrim);
				msgInfo.setFriendUserId(mChatFriendInfo.getFriendId());
				msgInfo.setMsgSource("0");
				msgInfo.setMessageType("1");
				// Source "0" marks the user's own messages, and status "3" marks a message still
				// being sent until the send callback sets "1" or "2".
				msgInfo.setSendStatus("3");

				// The message is stored and the summary updated before the request, so it stays in
				// the history even if the send fails.
				insertChatMsgToDB(msgInfo);
				updateInterlocutorRecordToDB(msgInfo);

				mMsgInfos.add(msgInfo);
				mChatMsgViewAdapter.notifyDataSetChanged();
				mChatMsgListLv.setVisibility(View.VISIBLE);

				mMsgEt.setText("");
				mChatMsgListLv.setSelection(mChatMsgListLv.getCount() - 1);

				// The tag is the object just added to the list, which lets the callbacks update
				// the row the user sees.
				sendMsgHttpRequest(mChatFriendInfo.getFriendId(), "1", contStringTrim, mMsgInfos.get(mMsgInfos.size() - 1));
			} else {
				showToast(getString(R.string.chatText_null_prompt));
			}
		}
	}

	/**
	 * 注册获取新消息广播接收器
	 */
	private void registerChatMsgBroadcastReceiver() {
		// Any broadcast with this action triggers an unread-message fetch; the flag allows it to
		// be unregistered later.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MARIANA_OWNER_CAHT_MSG_BROADCAST");
		registerReceiver(mChatMsgBroadcastReceiver, intentFilter);
		isRegisterChatMsgBroadcastReceiver = true;
	}

	private void unregisterChatMsgBroadcastReceiver() {
		if (isRegisterChatMsgBroadcastReceiver) {
			unregisterReceiver(mChatMsgBroadcastReceiver);
			isRegisterChatMsgBroadcastReceiver = false;
		}
	}

	/**
	 * 注册删除好友广播接收器
	 */
	private void registerDeleteFriendBroadcastReceiver() {
		// The receiver closes this screen only when the deleted friend's id matches the chat
		// partner.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MARIANA_OWNER_DELETE_FRIEND_BROADCAST");
		registerReceiver(mDeleteFriendBroadcastReceiver, intentFilter);
		isRegisterDeleteFriendBroadcastReceiver = true;
	}

	private void unregisterDeleteFriendBroadcastReceiver() {
		if (isRegisterDeleteFriendBroadcastReceiver) {
			unregisterReceiver(mDeleteFriendBroadcastReceiver);
			isRegisterDeleteFriendBroadcastReceiver = false;
		}
	}

	/**
	 * Stops any recording and playback first, and requires mounted external storage. The file is
	 * named by the current milliseconds with an .amr suffix in the voice folder, which is also
	 * where startPlay looks for local files.
	 */
	public void startRecord() {
		stopRecord();
		stopPlay();

		String storageState = Environment.getExternalStorageState();
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			showToast(getString(R.string.pleaseInputSDcard));
		} else {
			// 判断语音返回文件夹是否存在 不存在则创建
			String savePath = Environment.getExternalStorageDirectory() + "/51shunfendche/voice";
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			mRecordFileName = savePath   + "/" + System.currentTimeMillis() +  ".amr";
			// Cleared under the lock before the worker starts, so a stopRecord that arrives while
			// the recorder is preparing sets it back to true and cancels the start.
			synchronized (this) {
				isRecordCanceled = false;
			}
			
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						log("startRecord()");
						// MediaRecorder requires this order: audio source, output format, encoder,
						// output file, prepare, then start.
						mMediaRecorder = new MediaRecorder();
						mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						mMediaRecorder.setOutputFile(mRecordFileName);
						mMediaRecorder.prepare();
						mMediaRecorder.start();
						// If the finger was lifted during prepare, stopRecord saw isStartRecord as
						// false and only set the cancel flag. Setting isStartRecord to true here
						// lets the call below stop and release the recorder, and no pop-up is
						// shown.
						synchronized (ChatActivity.this) {
							isStartRecord = true;
							if (isRecordCanceled) {
								stopRecord();
								return;
							}
						}
						// The meter thread is started before the pop-up is posted; the pop-up goes
						// through the handler because this is a worker thread.
						updateMicStatus();
						mActivityHandler.sendEmptyMessage(MSG_DISP_RECORD_POP);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						log("startRecord", e);
						stopRecord();
					} catch (IOException e) {
						e.printStackTrace();
						log("startRecord", e);
						stopRecord();
					}
				}
			}).start();
		}
	}

	/**
	 * Synchronized with the recording worker and the meter loop. It always sets the cancel flag
	 * but stops and releases the recorder only if it actually started.
	 */
	public synchronized void stopRecord() {
		log("stopRecord :  isStartRecord = " + isStartRecord);
		isRecordCanceled = true;
		if (isStartRecord) {
			isStartRecord = false;
			mMediaRecorder.stop();
			mMediaRecorder.release();
		}
	}

	/**
	 * Playback runs on a new thread that prepares its own Looper and stores it in mPlayLooper, so
	 * stopPlay can end the thread.
	 */
	public void startPlay(final String fileUrl) {
		stopRecord();
		stopPlay();

		final String fileUrlFinal = fileUrl;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String fileUrlStr = fileUrlFinal;
				log("fileUrlStr = " + fileUrlStr);
				Looper.prepare();
				mPlayLooper = Looper.myLooper();
				
				log("fileUrlStr = " + fileUrlStr);
				// Only the part after the last '/' is kept, so "a/b/123.amr" becomes "123.amr"
				// inside the voice folder. A local recording's path therefore resolves to the file
				// itself, and a remote URL resolves to its cached copy.
				String fileName = fileUrlStr.substring(fileUrlStr.lastIndexOf("/") + 1);//取得文件名	
				String folderPath =  Environment.getExternalStorageDirectory() + "/51shunfendche/voice";
				String filePath = folderPath + "/" + fileName;
				
				log("filePath = " + filePath);
				
				File file = new File(filePath);
				// Downloads only when no local copy exists; the download's returned path replaces
				// filePath, and a non-empty result queues a list refresh.
				if(!file.exists()){//本地没有该文件时才下载
					
					log("download file !");
					
					filePath =  HttpOperateFileUtil.downLoadFile(fileUrlStr, fileName, folderPath);//文件下载到指定目录下
					
					
					if(!Util.isEmpty(filePath))
						mActivityHandler.sendEmptyMessage(MSG_UPDATE_CHAT_MAG_ADAPTER); 
				}
				
				log("filePath = " + filePath);
				
				file = new File(filePath);
				// If the file is still missing, for example after a failed download, the thread
				// logs and ends without entering the loop.
				if (!file.exists()) {
					log(filePath + " is inexistence!");
				} else {
					try {
						// The player is created on this looper thread, which delivers its
						// completion callback to mOnCompletionListener. Setup errors are logged
						// and the thread still enters the loop.
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.setDataSource(filePath);
						mMediaPlayer.setLooping(false);
						mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						log("startPlay: ", e);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						log("startPlay: ", e);
					} catch (IOException e) {
						e.printStackTrace();
						log("startPlay: ", e);
					}
					
					// Keeps the thread alive for player callbacks until stopPlay calls quit on
					// this looper.
					Looper.loop();
				}
			}
		}).start();
	}

	/**
	 * The player is stopped and released before the looper is quit, which lets the playback thread
	 * end; both fields are cleared so later calls do nothing.
	 */
	public void stopPlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mPlayLooper != null) {
			mPlayLooper.quit();
			mPlayLooper = null;
		}
	}

	/**
	 * The content is the local recording path and the type is "3"; it is uploaded as a file. The
	 * text box is cleared as well.
	 */
	private void sendVoiceMsg() {
		log("sendVoiceMsg ... ");
		if (!Util.isEmpty(mRecordFileName)) {
			MsgInfo msgInfo = new MsgInfo();
			msgInfo.setChatCreated(System.currentTimeMillis() + "");
			msgInfo.setMessageContent(mRecordFileName);
			msgInfo.setFriendUserId(mChatFriendInfo.getFriendId());
			msgInfo.setMsgSource("0");
			msgInfo.setSendStatus("3");
			msgInfo.setMessageType("3");
			insertChatMsgToDB(msgInfo);

			updateInterlocutorRecordToDB(msgInfo);

			mMsgInfos.add(msgInfo);
			mChatMsgViewAdapter.notifyDataSetChanged();
			mChatMsgListLv.setVisibility(View.VISIBLE);

			mMsgEt.setText("");
			mChatMsgListLv.setSelection(mChatMsgListLv.getCount() - 1);

			sendFileMsgHttpRequest(mChatFriendInfo.getFriendId(), "3", mRecordFileName, mMsgInfos.get(mMsgInfos.size() - 1));
		}
	}

	/**
	 * Same flow as sendVoiceMsg, but with type "2" and the given image path as content.
	 */
	private void sendImgMsg(String imgFile) {
		log("sendImgMsg  ... ");
		if (!Util.isEmpty(imgFile)) {
			MsgInfo msgInfo = new MsgInfo();
			msgInfo.setChatCreated(System.currentTimeMillis() + "");
			msgInfo.setMessageContent(imgFile);
			msgInfo.setFriendUserId(mChatFriendInfo.getFriendId());
			msgInfo.setMsgSource("0");
			msgInfo.setSendStatus("3");
			msgInfo.setMessageType("2");
			insertChatMsgToDB(msgInfo);

			updateInterlocutorRecordToDB(msgInfo);

			mMsgInfos.add(msgInfo);
			mChatMsgViewAdapter.notifyDataSetChanged();
			mChatMsgListLv.setVisibility(View.VISIBLE);

			mChatMsgListLv.setSelection(mChatMsgListLv.getCount() - 1);

			sendFileMsgHttpRequest(mChatFriendInfo.getFriendId(), "2", imgFile, mMsgInfos.get(mMsgInfos.size() - 1));
		}
	}

	/**
	 * Only types "2" and "3" are uploaded, and the file takes the place of the messagecontent
	 * field that text sends use.
	 */
	private void sendFileMsgHttpRequest(String userId, String msgType, String filePath, Object tag) {
		log("sendFileMsgHttpRequest ... filePath:" + filePath);
		if (Util.isEmpty(userId) || Util.isEmpty(filePath)) {
			return;
		}

		// 只有图片和语音消息以文件方式上传
		if (!msgType.equals("2") && !msgType.equals("3")) {
			return;
		}

		String api = "/chat/send";
		log("mSendMsgHttpRequest : api = " + api + ", listenerid = " + userId + ", messagetype = " + msgType + ", phonetype = 1, filePath = " + filePath);
		mSendMsgHttpRequest = new HttpRequest(mContext, api, filePath, (NameValuePair) new BasicNameValuePair("listenerid", userId), (NameValuePair) new BasicNameValuePair("phonetype", "1"), (NameValuePair) new BasicNameValuePair("messagetype", msgType));
		mSendMsgHttpRequest.setmTag(tag);
		mSendMsgHttpRequest.setRequestTag(HTTP_REQUEST_TAG_SEND_MSG);
		mSendMsgHttpRequest.setHttpRequestListeners(mHttpRequestListeners);
		mSendMsgHttpRequest.setHttpRequestExtendListeners(mHttpRequestExtendListeners);
		mSendMsgHttpRequest.sendUploadFileRequest();
	}

	/**
	 * Samples the recorder every SPACE ms while recording and posts a meter update for each
	 * sample.
	 */
	private void updateMicStatus() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				while (mMediaRecorder != null && mRecordVolumeIv != null && isStartRecord) {
					log("isStartRecord = " + isStartRecord);
					int amplitude;
					// The amplitude is read under the lock, so stopRecord cannot release the
					// recorder between the isStartRecord check and getMaxAmplitude.
					synchronized (ChatActivity.this) {
						if (!isStartRecord) {
							break;
						}
						amplitude = mMediaRecorder.getMaxAmplitude();// 获取声压值(振幅值)
					}
					// Example: amplitude 12000 gives ratio 20, 20 * log10(20) is about 26.0, so db
					// is 26 and the level is 6. An amplitude below 1200 gives ratio 0 or 1 and
					// level 0; the maximum 32767 gives ratio 54, db 34 and level 8, which shows
					// the level 7 image.
					int ratio = amplitude / BASE;
					int db = 0;// 分贝
					if (ratio > 1)
						db = (int) (20 * Math.log10(ratio));
					mRecordVolume = db / 4;
					log("updateMicStatus : amplitude = " + amplitude + ", ratio = " + ratio + ", mRecordVolume = " + mRecordVolume);
					mActivityHandler.sendEmptyMessage(MSG_UPDATE_RECORD_VOLUME);
					try {
						Thread.sleep(SPACE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; other result codes are ignored.
		if (resultCode == -1) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera writes into mPhotoFile, which createFile prepared before launch; an
				// empty path from saveCureImg counts as failure.
				if (mPhotoFile != null) {
					String tmpImgPath = mPhotoFile.getAbsolutePath();
					String imgPath = BitmapUtil.saveCureImg(tmpImgPath);
					if (!Util.isEmpty(imgPath)) {
						sendImgMsg(imgPath);
					} else {
						showToast(mContext.getString(R.string.getImg_fail_prompt));
					}
				} else {
					showToast("图片获得失败！");
				}
				
				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();

				break;

			case PHOTO_REQUEST_GALLERY:
				if (data != null) {
					Uri photoUri = data.getData();
					// Converts the picked Uri to a file path before the same saveCureImg step the
					// camera path uses.
					String tmpImgPath = BitmapUtil.getPathFromUri(photoUri, this);
					String imgPath = BitmapUtil.saveCureImg(tmpImgPath);

					if (!Util.isEmpty(imgPath)) {
						sendImgMsg(imgPath);
					} else {
						showToast(mContext.getString(R.string.getImg_fail_prompt));
					}
				}
				
				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();
				break;

			// The crop result carries its bitmap in the "data" extra; getCutPic saves and sends
			// it.
			case PHOTO_REQUEST_CUT:
				if (data != null) {
					getCutPic(data);
				}						
				
				createSelectedImgWayDialog();
				mSelectImgWayDialog.dismiss();
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A new dialog is created and shown on each call. Each button dismisses it first, and the
	 * album and camera choices require an SD card.
	 */
	private void createSelectedImgWayDialog() {

		mSelectImgWayDialog = new CustomDialog(this, R.layout.dialog_selected_img_way, R.style.CustomDialogTheme);
		mSelectImgWayDialog.setCanceledOnTouchOutside(true);
		mSelectImgWayDialog.setCancelable(true);
		mSelectImgWayDialog.show();

		Button albumBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_fromAlbum);
		albumBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.dismiss();
				if (Util.isSDcardExist()) {
					UIHelper.getImgFromAlbum(ChatActivity.this, PHOTO_REQUEST_GALLERY);
				} else {
					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
				}
			}
		});
		Button photographBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_photograph);
		photographBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.dismiss();
				if (Util.isSDcardExist()) {
					// createFile leaves mPhotoFile null when no SD card is present, and that null
					// case shows the cannot-photograph prompt instead of launching the camera.
					createFile();
					if (mPhotoFile != null) {
						UIHelper.photograph(ChatActivity.this,mPhotoFile, PHOTO_REQUEST_TAKEPHOTO);
					} else {
						showToast(getString(R.string.unablePhotoGraph));
					}
				} else {
					showToast(getString(R.string.modifyHeadImg_noScard_prompt));
				}
			}
		});
		Button cancelBtn = (Button) mSelectImgWayDialog.findViewById(R.id.btn_dialogSelectedImgWay_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectImgWayDialog.dismiss();
			}
		});

	}

	private void cutPhoto(Uri uri) {
		if (!Util.isSDcardExist()) {
			showToast(getString(R.string.modifyHeadImg_noScard_prompt));
		}  else if(uri == null){
			showToast(getString(R.string.cutImg_Fail_prompt));
		} else {
			UIHelper.cropImage(this, uri, 150, 150, PHOTO_REQUEST_CUT);
		}
		
	}

	/**
	 * Missing extras or a missing bitmap shows the crop-failed prompt; otherwise the bitmap is
	 * saved and the path in mCropPhotoFile is sent.
	 */
	private void getCutPic(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
			if(bitmap != null){
				saveCropBitmapToSDcard(bitmap);
				String imgPath = mCropPhotoFile.getAbsolutePath();// 图片路径
				Log.w("tag", "imgpaht :"+ imgPath );
				sendImgMsg(imgPath);
			} else {
				showToast(getString(R.string.cutImg_Fail_prompt));
			}
		} else{
			showToast(getString(R.string.cutImg_Fail_prompt));
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 into a new file. On success the file moves from
	 * mPhotoFile to mCropPhotoFile, which getCutPic reads next; on failure a prompt is shown.
	 */
	public void saveCropBitmapToSDcard(Bitmap photo) {

		boolean isFail = false;

		createFile();

		if (mPhotoFile != null) {
			try {
				mPhotoFile.createNewFile();
				try {
					FileOutputStream fOut = new FileOutputStream(mPhotoFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					isFail = true;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				isFail = true;
			}
		} else {
			isFail = true;
		}

		if (isFail) {
			showToast(getString(R.string.cutImg_Fail_prompt));
		} else {

			if (mCropPhotoFile != null && mCropPhotoFile.exists()) {
				mCropPhotoFile = null;
			}

			mCropPhotoFile = mPhotoFile;
			mPhotoFile = null;

		}
	}

	/**
	 * Resets mPhotoFile first, so callers can test it for null when no SD card is present. The tmp
	 * folder is created if missing, and the name comes from Util.getImgFileName.
	 */
	private void createFile() {

		mPhotoFile = null;
		if (Util.isSDcardExist()) {
			File dir = new File(Environment.getExternalStorageDirectory() + "/51shunfendche/tmp");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			mPhotoFileName = Util.getImgFileName();
			mPhotoFile = new File(dir, mPhotoFileName);
		} 
	}

	/**
	 * Acts only on a valid index whose message has status "2" and type "1", "2" or "3". The status
	 * is set back to "3" and stored, and the summary is refreshed if needed, before the matching
	 * text or file request is sent again.
	 */
	private void afreshSendMsg(int index) {
		if (mMsgInfos != null && index >= 0 && index < mMsgInfos.size()) {
			MsgInfo msgInfo = mMsgInfos.get(index);

			if ("2".equals(msgInfo.getSendStatus())) {
				String msgType = msgInfo.getMessageType();
				if ("1".equals(msgType) || "2".equals(msgType) || "3".equals(msgType)) {
					msgInfo.setSendStatus("3");
					updateChatMsgToDB(msgInfo);
					InterlocutorInfo interlocutorInfo = mMsgInterlocutorInfoDB.querySingleData(msgInfo.getFriendUserId());
					if (interlocutorInfo != null) {
						if (interlocutorInfo.getLastMsgTime().equals(msgInfo.getChatCreated())) {
							updateInterlocutorRecordToDB(msgInfo);
						}
					}
					mChatMsgViewAdapter.notifyDataSetChanged();
					if ("1".equals(msgType)) {
						sendMsgHttpRequest(mChatFriendInfo.getFriendId(), "1", msgInfo.getMessageContent(), mMsgInfos.get(index));
					} else if ("2".equals(msgType)) {
						sendFileMsgHttpRequest(mChatFriendInfo.getFriendId(), "2", msgInfo.getMessageContent(), mMsgInfos.get(index));
					} else if ("3".equals(msgType)) {
						sendFileMsgHttpRequest(mChatFriendInfo.getFriendId(), "3", msgInfo.getMessageContent(), mMsgInfos.get(index));
					}
				}
			}
		}
	}
	/**点击与删除*/
	private void showItemOnLongClickDialog(int index) {
		MsgInfo msgInfo = mMsgInfos.get(index);
		if ("0".equals(msgInfo.getMsgSource())) {
			if ("2".equals(msgInfo.getSendStatus())) {
				showSendFailDialog(index);
			} else {
				ShowDeleteDialog(index);
			}
		} else {
			ShowDeleteDialog(index);
		}
	}

	private void showSendFailDialog(int index) {

		// Rechecks source and status, so the dialog is shown only for the user's own failed
		// message.
		MsgInfo msgInfo = mMsgInfos.get(index);
		if ("0".equals(msgInfo.getMsgSource())) {
			if ("2".equals(msgInfo.getSendStatus())) {

				final int indexFinal = index;
				new AlertDialog.Builder(mContext).setTitle(getString(R.string.app_name)).setItems(R.array.chatActivity_sendFailDialog_item, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case SEND_FAIL_DIALOG_MENUID_AFRESH_SEND:// 重发
							afreshSendMsg(indexFinal);

							break;
						case SEND_FAIL_DIALOG_MENUID_AFRESH_DELETE:// 删除
							DeleteChatInfo(index);
							break;
						}
					}
					
					
				}).setNegativeButton(getString(R.string.cancel), null).show();
			}
		}
	}
	/**删除聊天信息*/
	private void ShowDeleteDialog(final int indext) {
		new AlertDialog.Builder(mContext).setTitle(getString(R.string.app_name)).setItems(R.array.chatActivity_deleteDialog_item, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DELETE_DIALOG_MENUID_AFRESH_0:// 删除
					DeleteChatInfo(indext);
					break;
				}
			}
		}).setNegativeButton(getString(R.string.cancel), null).show();
	}
	/**删除聊天记录*/
	public void DeleteChatInfo(final int indext) {
		
		// Example: with 5 messages, deleting index 4 makes length 4, so the message at index 3 is
		// saved in msgInfo2 and becomes the summary's last message after the delete.
		MsgInfo msgInfo = mMsgInfos.get(indext);
		int length = mMsgInfos.size()-1;
		if((indext > 0)&&(indext == length)){
			msgInfo2 = mMsgInfos.get(indext-1);
		}
		
		//删除当前聊天记录
		mMsgInfoDB.deleteMsg(msgInfo.getFriendUserId(),msgInfo.getMessageContent(),msgInfo.getChatCreated());
		
		//刷新滑动列表
		getChatMsgFromDB();
		mChatMsgViewAdapter.notifyDataSetChanged();
		
		//判断是否还有聊天记录，没有则数据库聊天记录删除 
		if(mMsgInfos.size() == 0){
			// When no messages are left, the conversation's summary row is removed as well.
			mMsgInterlocutorInfoDB.deleteMsg(msgInfo.getFriendUserId());
		}
		
		//当删除最后一条记录
		if((indext > 0)&&(indext == length)){
			updateInterlocutorRecordToDB(msgInfo2);
		}		
	}
	/**
	 * 界面更新消息处理器
	 */
	public static class ActivityHandler extends Handler {

		/**
		 * A weak reference, so messages still queued do not keep a finished activity in memory.
		 */
		WeakReference<ChatActivity> mWeakReference;

		public ActivityHandler(ChatActivity activity) {
			mWeakReference = new WeakReference<ChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped.
			ChatActivity activity = mWeakReference.get();
			if (activity != null) {
				if (msg.what == MSG_DISP_RECORD_POP) {
					activity.dispRecordPop();
				} else if (msg.what == MSG_HIDE_RECORD_POP) {
					activity.hideRecordPop();
				} else if (msg.what == MSG_UPDATE_RECORD_VOLUME) {
					activity.updateRecordVolume();
				} else if (msg.what == MSG_UPDATE_CHAT_MAG_ADAPTER) {
					activity.updateChatMsgAdapter();
				}
			}
		}
	}

	/**
	 * 获取新消息广播接收器
	 */
	class ChatMsgBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's extras are not read; the fetch itself, through the parse helper,
			// decides which messages belong to this friend.
			log("@@@@ChatMsgBroadcastReceiver -- onReceive");
			getUnreadMsgHttpRequest();
		}
	}

	/**
	 * 删除好友广播接收器
	 */
	class DeleteFriendBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			log("@@@@DeleteFriendBroadcastReceiver -- onReceive");
			String deleteFriendId = intent.getStringExtra("friendId");
			if (deleteFriendId != null) {
				if (deleteFriendId.equals(mChatFriendInfo.getFriendId())) {
					ChatActivity.this.finish();
				}
			}
		}
	}

	/**
	 * Returns false so the button's long-click detection still receives the touch events.
	 */
	class PressOnAndSpeakBtnOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			log("PressOnAndSpeakBtnOnTouchListener : event.getAction() = " + event.getAction());
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
				log("MotionEvent.ACTION_UP isStartRecord = " + isStartRecord);
				// Sends only when recording actually began. Otherwise any pending start is
				// cancelled and the pop-up is hidden.
				if (isStartRecord) {
					stopRecord();
					sendVoiceMsg();
				} else {
					stopRecord();
				}
				mActivityHandler.sendEmptyMessage(MSG_HIDE_RECORD_POP);
				break;

			// A cancelled gesture stops or cancels the recording and hides the pop-up without
			// sending anything.
			case MotionEvent.ACTION_CANCEL:
				stopRecord();
				mActivityHandler.sendEmptyMessage(MSG_HIDE_RECORD_POP);
				break;

			default:
				break;
			}

			return false;
		}

	}

	/**
	 * Runs on the playback thread's looper when a clip finishes, and clears the playing flag of
	 * the row in mPlayingIndex.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mPlayingIndex >= 0 && mPlayingIndex < mMsgInfos.size()) {
				MsgInfo msgInfoTmp = mMsgInfos.get(mPlayingIndex);
				msgInfoTmp.setVoicePlaying(false);
			}
		}

	};
}
