/*
 * A popup menu that slides up from the bottom of a friend's detail screen, with memo, blacklist
 * toggle, delete and cancel buttons. The constructor inflates the layout and routes all four
 * buttons to this class's onClick. Callers then set the blacklist state and button visibility and
 * call showPopup. A memo click opens FriendMemoActivity, while blacklist and delete clicks open a
 * DialogFactory dialog that is created on first use. Every click dismisses the popup.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.ui.FriendDetailActivity;
import com.torlerix.owner.ui.FriendMemoActivity;

/**
 * 好友操作界面的弹出菜单
 * 
 */
public class FriendPopup extends PopupMenu implements View.OnClickListener {
	private Context mContext;
	private DialogFactory dialogFactory;
	private Resources mResources;
	
	private Button mBtnMemo;
	private Button mBtnAddToblack;
	private Button mBtnDele;
	private Button mBtnCancel;
	
	/**
	 * Set only through setCurrentBlak; onClick reads it to pick the dialog type for the blacklist
	 * button.
	 */
	private boolean mCurrentBlack;
	
	private DialogFactory.DialogFactoryOkClickListener mDialogOkListener;
	
	public void setDialogFactoryListener(DialogFactory.DialogFactoryOkClickListener listener){
		this.mDialogOkListener = listener;
	}
	
	/**
	 * Must be called after construction, because it writes to a button that initViews creates; the
	 * same button switches between its remove-from-blacklist and add labels.
	 */
	public void setCurrentBlak(boolean blak){
		this.mCurrentBlack = blak;
		if(blak){
			mBtnAddToblack.setText(mResources.getString(R.string.friendDetail_cacelbacklist));
		}else{
			mBtnAddToblack.setText(mResources.getString(R.string.friendDetail_popup_add));
		}
	}
	
	public FriendPopup(Context context) {
		super(context);
		mContext = context;
		mResources = context.getResources();
		setStyle(R.style.AnimBottom);
		setContentView(initViews());
	}

	public View initViews(){
		View v = LayoutInflater.from(mContext).inflate(R.layout.friend_detail_popmenu, null);
		mBtnMemo = (Button) v.findViewById(R.id.btn_friendDetailPopupmenu_memo);
		mBtnAddToblack = (Button) v.findViewById(R.id.btn_friendDetailPopupmenu_addorcancel);
		mBtnDele = (Button) v.findViewById(R.id.btn_friendDetailPopupmenu_del);
		mBtnCancel = (Button) v.findViewById(R.id.btn_friendDetailPopupmenu_cancel);
		
		mBtnMemo.setOnClickListener(this);
		mBtnAddToblack.setOnClickListener(this);
		mBtnDele.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		
		return v;
	}
	
	/**
	 * 是否显示“删除”按钮
	 * @param isBlack  isBlack=true/当前是黑名单  false/当前不是黑名单
	 */
	public void showorHideDele(boolean isBlack){
		// A blacklisted friend loses both the delete and the memo buttons, not just delete.
		if(!isBlack){
			mBtnDele.setVisibility(View.VISIBLE);
			mBtnMemo.setVisibility(View.VISIBLE);
		}else{
			mBtnDele.setVisibility(View.GONE);
			mBtnMemo.setVisibility(View.GONE);
		}
		
	}
	
	public void hideDeleteAndBlacklist(){
		mBtnDele.setVisibility(View.GONE);
		mBtnAddToblack.setVisibility(View.GONE);
	}
	
	
	/**
	 * 显示PopupMenu
	 * @param rootView
	 */
	public void showPopup(View rootView){
		// Uses the window held by the PopupMenu base class, anchored to the bottom with no offset.
		mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0,0);
	}
	
	/**
	 * PopupMenu上按钮点击
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_friendDetailPopupmenu_memo:
			enterMemo();
			break;
		// Dialog type 2 is used when the friend is already blacklisted and type 1 when not; delete
		// uses type 0.
		case R.id.btn_friendDetailPopupmenu_addorcancel:
			if(mCurrentBlack){
				showDialog(2);
			}else{
				showDialog(1);
			}
			break;
		case R.id.btn_friendDetailPopupmenu_del:
			showDialog(0);
			break;
		}
		// Runs for every id, cancel included, so any tap closes the menu.
		dismiss();
	}
	
	public void enterMemo(){
		Intent i = new Intent(mContext, FriendMemoActivity.class);
		// The context must be a FriendDetailActivity or this cast throws; the memo result returns
		// to that activity's onActivityResult with request code 16.
		FriendInfo info = ((FriendDetailActivity)mContext).getFriendInfo();
		i.putExtra("FriendInfo", info);
		((FriendDetailActivity)mContext).startActivityForResult(i,16);
	}
	
	public void showDialog(int type){
		// The factory is built once and takes the listener only at creation, so
		// setDialogFactoryListener must be called before the first dialog is shown.
		if(dialogFactory == null){
			dialogFactory = new DialogFactory(mContext, mResources);
			dialogFactory.setDialogFactoryListener(mDialogOkListener);
		}
		dialogFactory.showDialog(type);
	}
}
