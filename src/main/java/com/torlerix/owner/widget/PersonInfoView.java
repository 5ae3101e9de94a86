/*
 * Shows a person's profile in views that belong to an activity's layout. Callers set the profile
 * values through the setters, then call initView. initView finds the views and fills them: a head
 * image loaded through AsyncBitmapLoader with a default fallback, phone, name, a hidden credit
 * rating bar, and three certification icons. Each certification value of exactly 1 selects the
 * certified drawable. setPhoneNumber also updates the phone view directly if initView has already
 * run. The car and driving flags both toggle the shared mLiCarLayout.
 */
package com.torlerix.owner.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.FriendInfo;
import com.torlerix.owner.util.AsyncBitmapLoader;
import com.torlerix.owner.util.BaseClass;
import com.torlerix.owner.util.UIHelper;
import com.torlerix.owner.util.Util;

public class PersonInfoView extends BaseClass{
	private Activity mActivity;
	private Context mContext;
	
	private ImageView mHeadImgIv;
	private TextView mNameTv;
	private float mCredit;
	private int mCertedIdcard ;
	private int mCertedCarId ;
	private int mCertedDriving ;
	private String mHeadImgURL;
	private String mName;
	private AsyncBitmapLoader mAsyncBitmapLoader;
	private RatingBar mCreditRb;
    private ImageView mCertedIdcardIv;
    private ImageView mCertedCarIdIv;
    private ImageView mCertedDrivingIv;
    private LinearLayout mCarAuthLl;
    private String mUserId;
    private boolean mHeadImgIvOnClick;
    private boolean dispCarAuth;
    private boolean dispDrivingAuth;
    private LinearLayout mDrivingAuthLl;
    private LinearLayout mLiCarLayout;
    
    private TextView mPhoneNumberTv;
    private String mPhoneNumber;
    private ImageView mCertedPhone;
    // 点击事件
 	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
 			// The head image opens the person-detail screen only when clicking is enabled and a
 			// user id has been set. The FriendInfo it passes carries only that id.
 			switch (v.getId()) {
 			case R.id.iv_auth_headImg:
 				if(mHeadImgIvOnClick&&!Util.isEmpty(mUserId)){
 					FriendInfo friendInfo = new FriendInfo();
 					friendInfo.setFriendId(mUserId);
 					UIHelper.showPersonDetailFromRoute(mContext,friendInfo);
 				}
 				break;
 			}
 		}
 	};
 	
 	// 头像异步图片加载回调
 	private AsyncBitmapLoader.ImageCallBack mImageCallBack = new AsyncBitmapLoader.ImageCallBack() {
 		@Override
 		public void imageLoad(ImageView imageView, Bitmap bitmap) {
 			// Sets the loaded bitmap on the ImageView the loader hands back.
 			imageView.setImageBitmap(bitmap);
 		}
 	};
    
 	public PersonInfoView(Activity activity, Context context) {
 		mActivity = activity;
 		mContext = context;
 		
 		mAsyncBitmapLoader = new AsyncBitmapLoader();
 		
 		// By default both certification sections are shown, the head image is clickable, and no
 		// phone number is displayed.
 		dispCarAuth = true;
 		dispDrivingAuth = true;
 		mHeadImgIvOnClick = true;
 		mPhoneNumber = null;
	}
 	
 	public void setmHeadImgURL(String mHeadImgURL) {
		this.mHeadImgURL = mHeadImgURL;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public void setCredit(float mCredit) {
		this.mCredit = mCredit;
	}

	public void setmCertedIdcard(int mCertedIdcard) {
		this.mCertedIdcard = mCertedIdcard;
	}

	public void setmCertedCarId(int mCertedCarId) {
		this.mCertedCarId = mCertedCarId;
	}

	public void setmCertedDriving(int mCertedDriving) {
		this.mCertedDriving = mCertedDriving;
	}
	
	public void setmUserId(String userid) {
		mUserId = userid;
	}
	
	public void setHeadImgIvOnClick(boolean enabled){
		mHeadImgIvOnClick = enabled;
	}
	
	public void dispCarAuth(boolean show) {
		dispCarAuth = show;
	}
	
	public void dispDrivingAuth(boolean show) {
		dispDrivingAuth = show;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		// An empty number is ignored and the previous one is kept.
		if (!Util.isEmpty(phoneNumber)) {
			mPhoneNumber = phoneNumber;
			
			if (mPhoneNumberTv != null) {
				mPhoneNumberTv.setText(mPhoneNumber);
				mPhoneNumberTv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void initView() {
		// Nothing is looked up or filled in without an activity.
		if (mActivity != null) {
			mHeadImgIv = (ImageView)mActivity.findViewById(R.id.iv_auth_headImg);
			
			// load headImg 大头像
			Bitmap bitmap = mAsyncBitmapLoader.loadBitmap(mHeadImgIv, mHeadImgURL, mImageCallBack);
			// A non-null bitmap is shown at once. Otherwise the default head image stays until the
			// callback sets the loaded one.
			if (bitmap != null) {
				mHeadImgIv.setImageBitmap(bitmap);
			} else {
				mHeadImgIv.setImageResource(R.drawable.default_head_img);
			}
			
			mHeadImgIv.setOnClickListener(mOnClickListener);
			mPhoneNumberTv = (TextView)mActivity.findViewById(R.id.tv_auth_phoneNumber);
			if (!Util.isEmpty(mPhoneNumber)) {
				mPhoneNumberTv.setText(mPhoneNumber);
				mPhoneNumberTv.setVisibility(View.VISIBLE);
			} else {
				mPhoneNumberTv.setVisibility(View.GONE);
			}
			mNameTv = (TextView)mActivity.findViewById(R.id.tv_auth_nickname);
			Log.v("tag", "name:" + mName);
			mNameTv.setText(mName);
			mCreditRb = (RatingBar)mActivity.findViewById(R.id.rb_auth_freindDeatil); 
			mCreditRb.setRating(mCredit);
			// The rating is filled in, but the bar is always hidden.
			mCreditRb.setVisibility(View.GONE);
			
			mCertedPhone = (ImageView)mActivity.findViewById(R.id.iv_friendDetail_phoneauth);
			mCertedPhone.setImageResource(R.drawable.auth_phone);
			
			mCertedIdcardIv = (ImageView)mActivity.findViewById(R.id.iv_friendDetail_idcardauth);
			// Only exactly 1 counts as certified; 0 or any other value shows the "no" icon.
			if(1 == mCertedIdcard){
				mCertedIdcardIv.setImageResource(R.drawable.auth_identity);
			}else{
				mCertedIdcardIv.setImageResource(R.drawable.auth_identity_no);
			}
			
			mCertedCarIdIv = (ImageView)mActivity.findViewById(R.id.iv_friendDetail_carauth);
			if(1 == mCertedCarId){
				mCertedCarIdIv.setImageResource(R.drawable.auth_car);
			}else{
				mCertedCarIdIv.setImageResource(R.drawable.auth_car_no);
			}
			
			mCertedDrivingIv = (ImageView)mActivity.findViewById(R.id.iv_friendDetail_drivingauth);
			if(1 == mCertedDriving){
				mCertedDrivingIv.setImageResource(R.drawable.auth_driving);
			}else{
				mCertedDrivingIv.setImageResource(R.drawable.auth_driving_no);
			}
			
			mCarAuthLl = (LinearLayout)mActivity.findViewById(R.id.li_friendDeatail_carauth);
			mLiCarLayout = (LinearLayout)mActivity.findViewById(R.id.li_car);
			if (dispCarAuth) {
				mCarAuthLl.setVisibility(View.VISIBLE);
				UIHelper.showView(mLiCarLayout);
			}else{
				mCarAuthLl.setVisibility(View.GONE);
				UIHelper.hideView(mLiCarLayout);
			}
			mDrivingAuthLl = (LinearLayout)mActivity.findViewById(R.id.li_friendDeatail_drivingauth);
			// This step runs after the car flag and also sets mLiCarLayout, so this flag decides
			// its final visibility. For example, dispCarAuth true with dispDrivingAuth false
			// leaves it hidden.
			if (dispDrivingAuth) {
				UIHelper.showView(mLiCarLayout);
				mDrivingAuthLl.setVisibility(View.VISIBLE);
			}else{
				UIHelper.hideView(mLiCarLayout);
				mDrivingAuthLl.setVisibility(View.GONE);
			}
		}
	}

}
