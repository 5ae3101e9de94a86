/*
 * Inflates the ask_about_dialog layout and wires both buttons to onClick, which tells them apart
 * by view id. Yes reaches a listener only once setYesBtn has supplied one, and the dialog does not
 * close itself on yes; no always cancels.
 */
package com.torlerix.owner.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torlerix.owner.R;

/**
 * Yes/no question dialog. Yes hands 2 to the listener and leaves closing to it; no cancels the
 * dialog.
 */
public class AskAboutDialog extends Dialog implements View.OnClickListener {

	/** The flag handed to the listener when yes is clicked. */
	private static final int FLAG_YES = 2;

	private TextView mDescribeTv;
	private TextView mYesBtn;
	private TextView mNoBtn;
	/**
	 * Null until setYesBtn; while null, yes does nothing and the dialog stays open.
	 */
	private AskAboutDialogOnClickListener mListener;

	public AskAboutDialog(Context context, int themeRes) {
		super(context, themeRes);
		setContentView(R.layout.ask_about_dialog);
		mDescribeTv = (TextView) findViewById(R.id.tv_askAboutDialog_describe);
		mYesBtn = (TextView) findViewById(R.id.btn_askAboutDialog_yes);
		mNoBtn = (TextView) findViewById(R.id.btn_askAboutDialog_no);
		mYesBtn.setOnClickListener(this);
		mNoBtn.setOnClickListener(this);
	}

	public void setDescribe(String describe) {
		mDescribeTv.setText(describe);
	}

	/**
	 * Text and listener are set together; the no button keeps its layout text.
	 */
	public void setYesBtn(String text, AskAboutDialogOnClickListener listener) {
		mYesBtn.setText(text);
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_askAboutDialog_yes:
			if (mListener != null) {
				mListener.onClick(FLAG_YES);
			}
			break;
		case R.id.btn_askAboutDialog_no:
			// cancel() also runs any OnCancelListener set on the dialog, which dismiss() would
			// not.
			cancel();
			break;
		}
	}

	public interface AskAboutDialogOnClickListener {
		public void onClick(int viewFlag);
	}
}
