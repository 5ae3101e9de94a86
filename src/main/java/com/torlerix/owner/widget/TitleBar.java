/*
 * Builds a title bar from the friend_top layout, with a left image button, a title text and a
 * right button, and forwards the two button clicks to one OperationListener. The right button
 * starts hidden and appears only through setRightBtn or setRightBtnIsHide. Clicks made while no
 * listener is set do nothing.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerix.owner.R;

public class TitleBar extends RelativeLayout {
	private ImageButton backBtn;
	private TextView mTextView;
	private Button opationBtn;
	
	/**
	 * Context that setRightBtn and setRightText use to look up resources; every constructor
	 * reaches initView, which sets it.
	 */
	private Context c;

	public OperationListener getOperationListener() {
		return operationListener;
	}

	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	private OperationListener operationListener;

	public TitleBar(Context context, AttributeSet attrs) {
		// Delegates with defStyle 0, so initView has already run before c is assigned again.
		this(context, attrs, 0);
		c = context;
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}


	public TitleBar(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		c = context;
		View v = LayoutInflater.from(context).inflate(R.layout.friend_top,
				this, true);
		backBtn = (ImageButton) v.findViewById(R.id.btn_friend_back);
		opationBtn = (Button) v.findViewById(R.id.btn_friend_operation);
		// Hidden until a caller configures the right button.
		opationBtn.setVisibility(View.GONE);
		mTextView = (TextView) v.findViewById(R.id.tv_friendTop_theme);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both handlers read the listener at click time, so a listener set after inflation
				// still receives clicks.
				if(operationListener != null){
					operationListener.backEvent();
				}
			}
		});
		opationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(operationListener != null){
					operationListener.operationEvent(v);
				}
			}
		});
	}

	public void setLeftBtn(int resid) {
		backBtn.setImageResource(resid);
	}

	public void setRightBtn(int backgroud) {
		opationBtn.setVisibility(View.VISIBLE);
		opationBtn.setBackgroundDrawable(c.getResources().getDrawable(backgroud));
	}

	public void setRightText(int resid)
	{
		opationBtn.setText(c.getResources().getString(resid));
		opationBtn.setTextColor(c.getResources().getColor(R.color.button_textcolor));
	}
	public void setRightText(String txt){
		opationBtn.setText(txt);
		opationBtn.setTextColor(c.getResources().getColor(R.color.button_textcolor));
	}
	public void setRightBtnIsHide(int code){
		// Any value other than VISIBLE, including INVISIBLE, removes the button with GONE.
		if(code == View.VISIBLE){
			opationBtn.setVisibility(View.VISIBLE);
		}else{
			opationBtn.setVisibility(View.GONE);
		}
	}
	public void setLeftBtnIsHide(int code){
		if(code == View.VISIBLE){
			backBtn.setVisibility(View.VISIBLE);
		}else{
			backBtn.setVisibility(View.GONE);
		}
	}
	public void setTextTheme(String txt){
		mTextView.setText(txt);
	}
	public interface OperationListener{
		public void operationEvent(View view);
		public void backEvent();
	}
	public interface leftListener{
		public void backEvent();
	}
	public interface rightListener{
		public void operationEvent(View view);
	}

	public Button getOpationBtn() {
		return opationBtn;
	}

	/**
	 * Replaces only the field: the inflated button stays in the layout with its click handler,
	 * while later setters act on the given button.
	 */
	public void setOpationBtn(Button opationBtn) {
		this.opationBtn = opationBtn;
	}
}
