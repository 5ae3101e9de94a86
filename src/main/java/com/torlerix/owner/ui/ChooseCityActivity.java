/*
 * Lets the user pick a city from an indexed, fast-scrolling list, stores the choice in
 * MarianaApplication.choosecity and closes. Row 0 is the current location city, and the rows after
 * it come from ChooseCityList's parallel alphabet and city arrays. InitView must run before
 * InitData, because InitData attaches the adapter that InitView builds.
 */
package com.torlerix.owner.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.ChooseActivityAdapter;
import com.torlerix.owner.entity.ChooseCityInfo;
import com.torlerix.owner.entity.ChooseCityInfoList;
import com.torlerix.owner.util.BaseFragmentActivity;
import com.torlerix.owner.util.ChooseCityList;
import com.torlerix.owner.widget.IndexableListView;
import com.torlerix.owner.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public class ChooseCityActivity extends BaseFragmentActivity  implements TitleBar.OperationListener{
	private String city;
	private IndexableListView mListView;
	private ChooseCityInfo mChooseCityInfo;
	private ChooseActivityAdapter mChooseActivityAdapter;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.choosecity);
		InitView();
		InitData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 初始化Activity
	 */
	private void InitView() {
		city = MarianaApplication.localcity;
		// When the location city is null or empty, fixed placeholder text takes its place. That
		// text shows in row 0 and is stored if row 0 is picked.
		if(city==null || city.isEmpty()){
			city = "请连接网络";
		}
		mContext = this;
		mListView = (IndexableListView) findViewById(R.id.lv_choosecity);
		mChooseCityInfo = ChooseCityJson();
		mChooseActivityAdapter = new ChooseActivityAdapter(mChooseCityInfo, mContext,city);
	}

	private void InitData() {
		setTitleBar( getString(R.string.setting_choosecityname), this);
		mListView.setAdapter(mChooseActivityAdapter);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(myOnItemClickListener);
	}

	/**
	 * 自带返回方法回调
	 */
	@Override public void backEvent() {
		finish();
	}

	/**
	 * 自带右边功能按钮
	 */
	@Override
	public void operationEvent(View v) {
	}

	//选择城市
	private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mChooseCityInfo == null){
				showToast("城市为空");
			}else {
				// Row 0 picks the current city. Any later row k picks built entry k-1, so position
				// 3 picks index 2.
				if (position == 0) {
					MarianaApplication.choosecity = city;
				}
				if (position > 0) {
					MarianaApplication.choosecity = mChooseCityInfo.getCity().get(position-1).getCity();
				}
				finish();
			}
		}
	};

	/**
	 * 由 ChooseCityList 构建城市列表，并填入 ChooseCityInfo
	 */
	private ChooseCityInfo ChooseCityJson() {
		ChooseCityInfo mmChooseCityInfo = new ChooseCityInfo();
		List<ChooseCityInfoList> mmChooseCityInfoList = new ArrayList<ChooseCityInfoList>();
		ChooseCityList mChooseCityList = new ChooseCityList();
		// The loop is bounded by the alphabet array's length and reads the city array at the same
		// index, so the city array must be at least as long.
		for (int i=0;i<mChooseCityList.ChooseCityList_Alphabet.length;i++ ){
			ChooseCityInfoList mChooseCityInfoList = new ChooseCityInfoList();
				mChooseCityInfoList.setCity(mChooseCityList.ChooseCityList_City[i]);
				mChooseCityInfoList.setAlphabet(mChooseCityList.ChooseCityList_Alphabet[i]);
                mmChooseCityInfoList.add(mChooseCityInfoList);
		}
		mmChooseCityInfo.setCity(mmChooseCityInfoList);
		return mmChooseCityInfo;
	}
}
