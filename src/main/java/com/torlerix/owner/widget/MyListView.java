/*
 * A list view built on XListView that, on each touch down, swaps the row selector drawable based
 * on which row is pressed. Rounded top or bottom highlights go on the first and last data rows. It
 * only observes the event and leaves the intercept decision to the superclass.
 */
package com.torlerix.owner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.torlerix.owner.R;

public class MyListView extends XListView {
	private String tag = "MyListView";
	
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.v(tag, "onInterceptTouchEvent  ===");
		 switch (ev.getAction()) 
	        {
	             case MotionEvent.ACTION_DOWN:
	            	 
	            	 //当按下的时候，根据坐标判断点击的是哪一个Item。
	            	 int x = (int) ev.getX();
	                 int y = (int) ev.getY();
	                 // pointToPosition gives -1 when the touch is not on any row, and no selector
	                 // change follows.
	                 int itemnum = pointToPosition(x, y);
			        
	                 Log.v(tag, "onInterceptTouchEvent  ACTION_DOWN ===");
	                 Log.v(tag, "itemnum  ==="+itemnum+",count:"+getAdapter().getCount());
	                 
	                 //压在第一行的时候设置首选项为上圆角。如果压在的不是第一行且不是最后一行的时候设置首选项为普通格式。
	                 if (itemnum != -1) {
	                	 changeSelector(itemnum);
	                 }
	            	 break;
	        }
	        // Returning the superclass's answer keeps scrolling and pull handling unchanged.
	        return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Row 1 counts as the first data row and count-2 as the last. For example, with an adapter
	 * count of 5, row 1 gets the round-top shape, row 3 the round-bottom shape and row 2 the plain
	 * shape. With a count of 3, row 1 is both first and last and gets app_list_corner_shape.
	 */
	public void changeSelector(int num) {
		 if (num == 1) 
         {
             //如果只有一种数据
             if (num == (getAdapter().getCount()-1-1))
             {
         		 Log.v(tag, "itemnum  ===11111");
         		 setSelector(R.drawable.app_list_corner_shape);
             }
             else
             {
         		 Log.v(tag, "itemnum  ===22222");
         		 setSelector(R.drawable.app_list_corner_round_top);
             }
         }
   	 	//压在最后一行的时候设置首选项为下圆角。
         else if (num == (getAdapter().getCount()-1-1))
         {
        	 Log.v(tag, "itemnum  ===3333");
        	 setSelector(R.drawable.app_list_corner_round_bottom);
         }
         //如果压在的不是第一行且不是最后一行的时候设置首选项为普通格式。
         else
         {
        	 Log.v(tag, "itemnum  ===44444" );
    		 setSelector(R.drawable.app_list_corner_shape);
         }
	}
	
	
	
}
