/*
 * Builds the app's confirmation dialogs from one shared layout and reports which button was
 * pressed. creatDialog lazily makes a single Dialog that every showDialog call reuses. Each
 * showDialog inflates a new content view, fills its title, description and two buttons, and wires
 * both buttons to this object's onClick. onClick dismisses the dialog and forwards the press to
 * the listener set through setDialogFactoryListener, passing along the type stored by the int
 * variant of showDialog.
 */
package com.torlerix.owner.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.ui.FriendDetailActivity;
import com.torlerix.owner.util.LogUtil;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

public class DialogFactory implements OnClickListener {
    private final static String TAG = "DialogFactory";
    private Context mContext;
    private Dialog mDialog;
    private Resources mResources;
    /**
     * Set only by showDialog(int), so the string variants leave whatever type was shown last.
     * okOnClickListener receives that value.
     */
    private int mType;
    public  final static int TYPE_DELETE_FRIEND = 0;
    public  final static int TYPE_ADD_TO_BLACK = 1;
    public  final static int TYPE_CANCEL_BLACK = 2;
    public  final static int TYPE_ADD_FRIEND = 3;
    private DialogFactoryOkClickListener mDialogFactoryListener;

    public  DialogFactory(Context context, Resources resources) {
        this.mContext = context;
        this.mResources = resources;
    }

    /**
     * Creates the Dialog at most once. requestFeature has to run before any content is set, which
     * is why it happens here, before any showDialog call sets a view.
     */
    public Dialog creatDialog() {
        if(mDialog == null) {
            mDialog = new Dialog(mContext, R.style.CustomDialogTheme);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return mDialog;
    }

    /**
     * Fills the title and description from preset strings for the given type. An unlisted type
     * leaves the layout's own texts in place. Cancel and OK labels are always used.
     */
    public Dialog showDialog(int type) {
        creatDialog();
        View v = LayoutInflater.from(mContext).inflate(R.layout.friend_detail_dialog, null);
        TextView t1 = (TextView) v.findViewById(R.id.tv_detail_dialog_title);
        TextView t2 = (TextView) v.findViewById(R.id.tv_detail_dialog_des);
        Button b1 = (Button) v.findViewById(R.id.btn1_detail_dialog);
        Button b2 = (Button) v.findViewById(R.id.btn2_detail_dialog);

        b1.setOnClickListener(this);
        b2.setOnClickListener(this);

        b1.setText(mResources.getString(R.string.cancel));
        b2.setText(mResources.getString(R.string.ok));
        // The content view is replaced on every show, so the reused Dialog always displays freshly
        // inflated views.
        mDialog.setContentView(v);
        this.mType = type;
        switch (mType) {
            case TYPE_DELETE_FRIEND:
                //删除好友
                showDeleText(t1, t2);
                break;
            case TYPE_ADD_TO_BLACK:
                //加黑名单
                showAddBlackText(t1, t2);
                break;
            case TYPE_CANCEL_BLACK:
                 //取消拉黑
                 showCancelBlack(t1, t2);
                 break;
            case TYPE_ADD_FRIEND:
                  addFriend(t1, t2);
                  break;

        }

        mDialog.show();
        return mDialog;
    }

    /**
     * Hides the title or description when its text is blank by isEmpty. When needCancel is true,
     * the first (cancel) button is hidden, leaving only OK. The stored type is not changed.
     */
    public Dialog showDialog(String theme, String descrption, boolean needCancel) {
        creatDialog();
        View v = LayoutInflater.from(mContext).inflate(R.layout.friend_detail_dialog, null);
        TextView t1 = (TextView) v.findViewById(R.id.tv_detail_dialog_title);
        TextView t2 = (TextView) v.findViewById(R.id.tv_detail_dialog_des);
        Button b1 = (Button) v.findViewById(R.id.btn1_detail_dialog);
        Button b2 = (Button) v.findViewById(R.id.btn2_detail_dialog);
        if(!Util.isEmpty(theme)) {
            t1.setText(theme);
        }else {
            t1.setVisibility(View.GONE);
        }

        if(!Util.isEmpty(descrption)) {
            t2.setText(descrption);
        }else {
            t2.setVisibility(View.GONE);
        }


        b1.setOnClickListener(this);
        b2.setOnClickListener(this);

        if(needCancel) {
            UIHelper.hideView(b1);
        }

        b1.setText(mResources.getString(R.string.cancel));
        b2.setText(mResources.getString(R.string.ok));
        mDialog.setContentView(v);
        mDialog.show();
        return mDialog;
    }

    /**
     * Same as the three-argument variant, but blank button texts fall back to the cancel and OK
     * strings.
     */
    public Dialog showDialog(String theme, String descrption, String firstText, String secondText, boolean needCancel) {
        creatDialog();
        View v = LayoutInflater.from(mContext).inflate(R.layout.friend_detail_dialog, null);
        TextView t1 = (TextView) v.findViewById(R.id.tv_detail_dialog_title);
        TextView t2 = (TextView) v.findViewById(R.id.tv_detail_dialog_des);
        Button b1 = (Button) v.findViewById(R.id.btn1_detail_dialog);
        Button b2 = (Button) v.findViewById(R.id.btn2_detail_dialog);
        if(!Util.isEmpty(theme)) {
            t1.setText(theme);
        }else {
            t1.setVisibility(View.GONE);
        }

        if(!Util.isEmpty(descrption)) {
            t2.setText(descrption);
        }else {
            t2.setVisibility(View.GONE);
        }


        b1.setOnClickListener(this);
        b2.setOnClickListener(this);

        if(needCancel) {
            UIHelper.hideView(b1);
        }
        if(Util.isEmpty(firstText)) {
            b1.setText(mResources.getString(R.string.cancel));
        }else {
            b1.setText(firstText);
        }

        if(Util.isEmpty(secondText)) {
            b2.setText(mResources.getString(R.string.ok));
        }else {
            b2.setText(secondText);
        }
        mDialog.setContentView(v);
        mDialog.show();
        return mDialog;
    }

    private void addFriend(TextView t1, TextView t2) {
        t1.setText(mResources.getString(R.string.friendDetail_addFriend));
        t2.setText(mResources.getString(R.string.friendDetail_addFriend_des));
    }

    private void showAddBlackText(TextView t1, TextView t2) {
        t1.setText(mResources.getString(R.string.friendDetail_popup_add));
        t2.setText(mResources.getString(R.string.friendDetail_addblack_des));
    }

    private void showCancelBlack(TextView t1, TextView t2) {
        t1.setText(mResources.getString(R.string.friendDetail_cacelbacklist));
        t2.setText(mResources.getString(R.string.friendDetail_cancelblack_des));
    }

    /**
     * Casts the context to FriendDetailActivity to read the friend's name, so TYPE_DELETE_FRIEND
     * only works when the factory was built with that activity. Any other context throws
     * ClassCastException. The name fills the format placeholder of the description string.
     */
    private void showDeleText(TextView t1, TextView t2) {
        t1.setText(mResources.getString(R.string.friendDetail_delete));
        String friendName = ((FriendDetailActivity)mContext).getFriendInfo().getName();

        String formate = String.format(mResources.getString(R.string.friendDetail_delete_des), friendName);
        t2.setText(formate);
    }

    public void setDialogFactoryListener(DialogFactoryOkClickListener listener) {
        this.mDialogFactoryListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog before the callback runs. If no listener is set, a click
        // only closes the dialog.
        switch (v.getId()) {
            case R.id.btn1_detail_dialog://取消
                mDialog.dismiss();
                if(mDialogFactoryListener != null){
                    mDialogFactoryListener.onFirstBtnListener();
                }
                break;
            case R.id.btn2_detail_dialog://确定
                LogUtil.log("tag", "ddddddddd:"+mDialogFactoryListener);
                mDialog.dismiss();
                if(mDialogFactoryListener != null){
                    mDialogFactoryListener.okOnClickListener(mType);
                }
                break;
        }
    }

    /**
     * Callback for the two buttons: okOnClickListener receives the stored dialog type, and
     * onFirstBtnListener takes no arguments.
     */
    public interface DialogFactoryOkClickListener {
        void okOnClickListener(int type);
        void onFirstBtnListener();
    }

}
