/*
 * Feeds a city picker list whose rows are the located city first, then every city flagged hot,
 * then all cities in source order, with a group header drawn per row. The constructor builds this
 * combined list once and counts the hot cities. getView uses that count to choose each row's
 * header, and getPositionForSection uses it to skip the leading rows when an index letter is
 * picked.
 */
package com.torlerix.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.entity.ChooseCityInfo;
import com.torlerix.owner.entity.ChooseCityInfoList;
import com.torlerix.owner.util.StringMatcher;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivityAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<ChooseCityInfoList> mChooseCityInfoList; // 转换成 首字母->城市 的组织结构
	/**
	 * Index letters for fast scrolling. Index 0 is "#", which getPositionForSection matches
	 * against digits instead of the character itself.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private List<ChooseCityInfoList> allmChooseCityInfoList; //定位城市、热门城市和首字母结构
	/**
	 * Number of hot cities. Rows 1 to count hold hot cities, and the full list starts at row count
	 * + 1.
	 */
	private int count;

	public ChooseActivityAdapter(ChooseCityInfo ChooseCityInfo, Context mContext,
			String mLocation) {
		this.mContext = mContext;
		this.mChooseCityInfoList= ChooseCityInfo.getCity();
		/**
		 * 组织成 定位城市 + 热门城市 + 首字母排序的全部城市
		 */
		allmChooseCityInfoList=new ArrayList<ChooseCityInfoList>();
		
		ChooseCityInfoList locatedCity=new ChooseCityInfoList ();
		locatedCity.setCity(mLocation);
		allmChooseCityInfoList.add(locatedCity);
		
		 for (int i = 0; i < mChooseCityInfoList.size(); i++) { 
			 ChooseCityInfoList city = mChooseCityInfoList.get(i);
			 // Only the exact string "1" marks a city as hot, so each hot city appears twice: once
			 // here and once in the full list below.
			 if(city.getIs_hot()!=null&&city.getIs_hot().equals("1")){
				 allmChooseCityInfoList.add(city);
				 count++;
			 }
		 	}
		 // The source order is kept, so headers group correctly only if the source is already
		 // sorted by alphabet, because a header appears wherever the letter changes.
		 for (int i = 0; i < mChooseCityInfoList.size(); i++) { 
			 ChooseCityInfoList city = mChooseCityInfoList.get(i);
			 allmChooseCityInfoList.add(city);
		 }
	}

	@Override
	public int getCount() {
		return allmChooseCityInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		ChooseCityInfoList city = allmChooseCityInfoList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.choosecity_lv, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mTextView = (TextView) convertView
					.findViewById(R.id.tv_myadapter);
			mViewHolder.sortLinear = (LinearLayout) convertView
					.findViewById(R.id.sortLinear);
			mViewHolder.sortletter = (TextView) convertView
					.findViewById(R.id.tv_friendListItem_sortletter);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Reset first because rows are recycled; a view that hid its header last time would
		// otherwise keep it hidden.
		mViewHolder.sortLinear.setVisibility(View.VISIBLE);
		// With count = 2: row 0 shows the located-city label, row 1 the hot-city label, row 2
		// hides its header, and row 3 shows the first city's letter. After that, a row shows its
		// letter only when it differs from the row above. With count = 0, row 1 is the first
		// full-list row, and its hot-city label is overwritten by its letter below.
		if(position == 0) {
			mViewHolder.sortletter.setText("定位城市");
		} else if(position == 1) {
			mViewHolder.sortletter.setText("热门城市");
		} else if(position > 1 && position <= count) {
			mViewHolder.sortLinear.setVisibility(View.GONE);
		}
		
		if(position == (count+1)) {
			mViewHolder.sortletter.setText(city.getAlphabet());
		} else if(position > (count+1)) {
			// Here position - 1 is at least count + 1, so the comparison never reaches a hot-city
			// row or the located row.
			ChooseCityInfoList mmapHead = allmChooseCityInfoList.get(position-1);
			String pre = mmapHead.getAlphabet();
			String cur = city.getAlphabet();
			boolean flag = compareSortName(pre, cur);
			if(flag) {
				mViewHolder.sortLinear.setVisibility(View.GONE);
			} else {
				mViewHolder.sortletter.setText(city.getAlphabet());
			}
		}
		
		mViewHolder.mTextView.setText((city.getCity()));
		return convertView;
	}
	
	
	public boolean compareSortName(String a, String b) {
		if (b.equals(a)) {
			return true;
		}
		return false;
	}

	class ViewHolder {
		private TextView mTextView;
		private LinearLayout sortLinear;
		private TextView sortletter;
	}

	@Override
	public int getPositionForSection(int section) {
		// 从所选分区开始向前查找第一个有城市的分区，"#"分区匹配数字开头
		for(int j = section; j >= 0 ; j--) {
			// Scanning starts at count + 1 so the hot cities, which also carry letters, are
			// skipped.
			for (int i = count+1; i < getCount(); i++) {
				ChooseCityInfoList map = allmChooseCityInfoList.get(i);
				if(j == 0) {
					for(int k = 0; k <= 9; k++) {
						if(StringMatcher.match(map.getAlphabet(), String.valueOf(k))) {
							return i;
						}
					}
				} else if(StringMatcher.match(map.getAlphabet(), String.valueOf(mSections.charAt(j)))){
					return i;
				}
			}
		}
		
		return 0;

	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}
	
	

}
