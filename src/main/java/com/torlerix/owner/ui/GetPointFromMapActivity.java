package com.torlerix.owner.ui;

import com.torlerix.owner.util.BaseFragmentActivity;

/**
 * 
 * 解决的问题 : 获取地图定位信息
 * 
 */
public class GetPointFromMapActivity extends BaseFragmentActivity {

}
