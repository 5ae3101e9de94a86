/*
 * Lists agreed route orders so a confirmation code can be entered for each in a row of
 * single-character boxes, with a button per row that passes the order's user id to a listener.
 * Each row holds one TextWatcher per box, and getView points those watchers at the row's position
 * only after the boxes are refilled. The watchers then write each typed character into that
 * order's input-code array, so typed text survives row recycling. Orders whose full code the
 * server already holds are shown read-only with a confirmed mark, and a null or empty list gives
 * one no-data row.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.RouteAgreeOrderInfo;
import com.torlerix.owner.util.CommonConfig;
import com.torlerix.owner.util.AsyncBitmapLoader;

import java.util.List;

public class RoutePassengerConfirmListAdapter extends BaseAdapter {
	
	public static final String					TAG = RoutePassengerConfirmListAdapter.class.getCanonicalName();

	// 上下文
	private Context 							mContext					= null;

	// 接口回调对象
	private RoutePassengerConfirmListAdapterListeners		mAdapterListeners;
	
	// 订单列表数据
	private List<RouteAgreeOrderInfo> 			mOrderList;

	// 图片异步下载类
	private AsyncBitmapLoader 					mAsyncBitmapLoader 			= null;

	class ViewHolder {
		/**
		 * One watcher per code box at the same index; a watcher's mOrderIndex decides which order,
		 * if any, receives what is typed.
		 */
		public TextViewTextWatcher[] 	mCodeWatchers;
		public Button 			mNonArrivalBtn;
		public ImageView 		mConfirmFlagIv;
		public TextView 		mNameTv;
		public EditText[] 		mCodeEt;
	}

	public RoutePassengerConfirmListAdapter(Context context, List<RouteAgreeOrderInfo> lineInfoList) {
		mContext = context;
		mOrderList = lineInfoList;
		mAsyncBitmapLoader = new AsyncBitmapLoader();
	}

	public void setAdapterListeners(RoutePassengerConfirmListAdapterListeners adapterListeners) {
		mAdapterListeners = adapterListeners;
	}
	
	@Override
	public int getCount() {
		return (mOrderList == null || mOrderList.size() == 0) ? 1
				: mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mOrderList == null) ? null : mOrderList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (mOrderList != null && mOrderList.size() > 0) {
			ViewHolder holder;

			final RouteAgreeOrderInfo agreeOrderInfo = mOrderList.get(position);

			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater.inflate(
						R.layout.route_passenger_confirm_list_item, null);
				holder = new ViewHolder();
				// A box not found in the layout stays null and is skipped when watchers are
				// attached and when typed input is restored.
				holder.mCodeEt = new EditText[CommonConfig.CAR_POOLING_CODE_NUMBER];
				
				holder.mNonArrivalBtn = (Button) convertView.findViewById(R.id.btn_routePassengerConfirmListItem_nonarrival);
				holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_routePassengerConfirmListItem_name);
				holder.mCodeEt[0] = (EditText) convertView.findViewById(R.id.et_routePassengerConfirmListItem_codeOne);
				holder.mCodeEt[1] = (EditText) convertView.findViewById(R.id.et_routePassengerConfirmListItem_codeTwo);
				holder.mCodeEt[2] = (EditText) convertView.findViewById(R.id.et_routePassengerConfirmListItem_codeThree);
				holder.mCodeEt[3] = (EditText) convertView.findViewById(R.id.et_routePassengerConfirmListItem_codeFour);
				holder.mCodeEt[4] = (EditText) convertView.findViewById(R.id.et_routePassengerConfirmListItem_codeFire);
				holder.mCodeEt[5] = (EditText) convertView.findViewById(R.id.et_routePassengerConfirmListItem_codeSix);
				holder.mConfirmFlagIv = (ImageView) convertView.findViewById(R.id.iv_routePassengerConfirmListItem_confirmFlag);
				holder.mCodeWatchers = new TextViewTextWatcher[CommonConfig.CAR_POOLING_CODE_NUMBER];
				for(int i = 0; i < CommonConfig.CAR_POOLING_CODE_NUMBER; i++) {
					// Created with order index -1, which onTextChanged rejects, so text set while
					// building the row is not recorded.
					holder.mCodeWatchers[i] = new TextViewTextWatcher(-1, i);
					if(holder.mCodeEt[i] != null) {
						holder.mCodeEt[i].addTextChangedListener(holder.mCodeWatchers[i]);
					}
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Detaches every watcher from any order before the boxes are refilled below; otherwise
			// setText on a recycled row would write the previous order's characters into the order
			// the row last showed.
			for(int i = 0; i < holder.mCodeWatchers.length; i++) {
				holder.mCodeWatchers[i].mOrderIndex = -1;
			}

			// A new listener per bind captures this row's order, so a recycled button reports the
			// user id of the order it now shows.
			holder.mNonArrivalBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mAdapterListeners != null) {
						mAdapterListeners.onNonArrivalBtn(agreeOrderInfo.getUserId());
					}
				}
			});
			holder.mNameTv.setText(agreeOrderInfo.getName());
			String code = agreeOrderInfo.getConfirmCode();
			// Confirmed only when the flag is 1 and the server code has exactly
			// CAR_POOLING_CODE_NUMBER characters; a shorter or null code falls to the editable
			// branch.
			if(agreeOrderInfo.getIsCarPoolingConfirm() == 1 && code != null && code.toCharArray().length == CommonConfig.CAR_POOLING_CODE_NUMBER) {
				char[] codeCharArray = code.toCharArray();
				
				for(int i = 0; i < CommonConfig.CAR_POOLING_CODE_NUMBER; i++) {
					holder.mCodeEt[i].setText("" + codeCharArray[i]);
					holder.mCodeEt[i].setFocusable(false);
				}
				//如果服务器端保存了确认码，则显示为已确认
				holder.mConfirmFlagIv.setVisibility(View.VISIBLE);
				
			}else {
				// The boxes show what was typed for this order; a recycled row keeps no other order's code.
				char[] inputCode = agreeOrderInfo.getInputConfirmCode();
				for(int i = 0; i < holder.mCodeEt.length; i++) {
					if(holder.mCodeEt[i] != null) {
						// A slot holding DEFAULT_INPUT_CONFIRM_CODE shows as an empty box; focus
						// is restored because the confirmed branch may have turned it off on this
						// recycled view.
						holder.mCodeEt[i].setText(inputCode == null || inputCode[i] == RouteAgreeOrderInfo.DEFAULT_INPUT_CONFIRM_CODE ? "" : "" + inputCode[i]);
						holder.mCodeEt[i].setFocusable(true);
						holder.mCodeEt[i].setFocusableInTouchMode(true);
					}
				}
				//如果传递过来的验证码至少有2位，自动填充前2位验证码，前2位不能操作
				if(code != null && code.toCharArray().length > 1) {
					char[] codeCharArray = code.toCharArray();
					for(int i = 0; i < 2; i++) {
						// The first two boxes are overwritten by the server code and locked; with
						// code "12" the row shows 1 and 2 and leaves the remaining boxes for
						// input.
						holder.mCodeEt[i].setText("" + codeCharArray[i]);
						holder.mCodeEt[i].setFocusable(false);
					}
				}
				
				// Each box's watcher is pointed at this row's position and keeps its box index.
				// Input then lands in that order's slot of the same index.
				for(int i = 0; i < holder.mCodeEt.length; i++) {
					EditText et = holder.mCodeEt[i];
					if(et != null) {
						// Only from here can typing reach the model: for position 3, input in box
						// 2 goes to slot 2 of order 3's typed code.
						holder.mCodeWatchers[i].mOrderIndex = position;
					}
				}
				
				holder.mConfirmFlagIv.setVisibility(View.GONE);
				
			}
			
				
			
		} else {
			convertView = inflater.inflate(R.layout.main_no_data, null);
		}
		return convertView;
	}
	
	
	/**
	 * @describe 验证码输入框的监听
	 */
	private class TextViewTextWatcher implements TextWatcher {
		
		int			mOrderIndex;
		int			mCodeIndex;
		
		TextViewTextWatcher(int orderIndex, int codeIndex) {
			mOrderIndex = orderIndex;
			mCodeIndex = codeIndex;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Drops events from an unbound watcher (index -1), a position beyond the current list,
			// or a box index outside the code length.
			if(mOrderIndex < 0 || mOrderIndex >= mOrderList.size() || mCodeIndex < 0 || mCodeIndex >= CommonConfig.CAR_POOLING_CODE_NUMBER) {
				return;
			}
			
			String str = s.toString();

			RouteAgreeOrderInfo agreeOrderInfo = mOrderList.get(mOrderIndex);
			//如果输入的确认码为空，新建一个
			char[] inputConfirmCode = agreeOrderInfo.getInputConfirmCode();
			if(inputConfirmCode == null) {
				inputConfirmCode = agreeOrderInfo.newInputConfirmCode();
			}
			//用户输入验证码
			char[] inputCode = str.toCharArray();
			// Only the first character of the box text is kept: box text "78" stores '7'.
			if (inputCode.length > 0) {
				inputConfirmCode[mCodeIndex] = inputCode[0];
			} else {
				//如果被清空，设置为a
				inputConfirmCode[mCodeIndex] = 'a';
			} 
			
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
	
	public interface RoutePassengerConfirmListAdapterListeners {
		void onNonArrivalBtn(String userId);
	}
	
}
