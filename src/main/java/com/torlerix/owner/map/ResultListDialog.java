/*
 * Turns a list of items into a one-choice dialog. onCreate sets the layout, finds the list view
 * and gives it an adapter over mItems. The adapter inflates the item layout for each row and
 * leaves filling it to the subclass's bindItem. A click passes the item at that position to
 * onItemChosen and then dismisses the dialog, so the handler runs while the dialog is still
 * showing.
 */
package com.torlerix.owner.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torlerix.owner.R;

import java.util.List;

/**
 * Base of the map's result dialogs: lists the items in the ListView ListView_nav_search_list_poi
 * of its layout, one row of the item layout each. A click hands the item to onItemChosen and
 * closes the dialog.
 */
abstract class ResultListDialog<T> extends Dialog {
	private final Context mContext;
	/**
	 * Held by reference and read on every getCount and every click. Changing it after show()
	 * without notifying the adapter would put the adapter and the clicks out of step.
	 */
	private final List<T> mItems;
	private final int mLayoutRes;
	private final int mItemLayoutRes;

	ResultListDialog(Context context, List<T> items, int layoutRes, int itemLayoutRes) {
		super(context);
		mContext = context;
		mItems = items;
		mLayoutRes = layoutRes;
		mItemLayoutRes = itemLayoutRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutRes);
		// The layout given as layoutRes must contain a ListView with this id, or the next line
		// throws NullPointerException.
		ListView listView = (ListView) findViewById(R.id.ListView_nav_search_list_poi);
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mItems directly, which holds because no header views are added
				// to this list.
				onItemChosen(mItems.get(position));
				dismiss();
			}
		});
	}

	/** Shows item in row, a row of the item layout. */
	protected abstract void bindItem(View row, T item);

	/**
	 * Hands the clicked item to the caller's listener. The listener is read at click time, because
	 * the caller sets it after show().
	 */
	protected abstract void onItemChosen(T item);

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so bindItem must set every view it uses, or
			// values from an earlier item remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(mItemLayoutRes, parent, false);
			}
			bindItem(convertView, mItems.get(position));
			return convertView;
		}
	}
}
