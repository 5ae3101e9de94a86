/*
 * Sets up a friend-search screen from friend_search_activity: a name field and a search button,
 * with the title bar's right-hand button hidden and back closing the screen.
 */
package com.torlerix.owner.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.StringUtils;
import com.torlerix.owner.widget.TitleBar;

/**
 * 解决的问题 : 朋友搜索
 * 
 */

public class FriendSearchActivity extends BaseActivity implements TitleBar.OperationListener, View.OnClickListener{
	private TitleBar friendTop;
	private EditText editSearch;
	private Button btnSearch;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_search_activity);
		initViews();
	}
	
	private void initViews(){
		friendTop = (TitleBar)findViewById(R.id.friendSearchTop);
		friendTop.setRightBtnIsHide(View.GONE);
		editSearch = (EditText)findViewById(R.id.et_friendSearch_name);
		btnSearch = (Button)findViewById(R.id.btn_friendSearch);
	}
	
	/**
	 * 标题栏返回按钮
	 */
	@Override
	public void backEvent() {
		finish();
	}

	/**
	 * Left empty; the right-hand button that would call it is hidden in initViews.
	 */
	@Override
	public void operationEvent(View v) {
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the search button's id is handled, and its text is trimmed before the emptiness
		// check.
		if(R.id.btn_friendSearch == v.getId()){
			StringUtils.isEmpty(editSearch.getText().toString().trim());
		}
	}
}
