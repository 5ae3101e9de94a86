/*
 * Shows the app's version name, taken from the package manager, in a titled screen.
 */
package com.torlerix.owner.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.torlerix.owner.R;
import com.torlerix.owner.util.BaseActivity;

public class Show_version_now extends BaseActivity{
	private TextView tv_vesrion ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasTop(true);
		setContentView(R.layout.show_version);
		initView();
	}
	private void initView() {
		setTitleBar(getResources().getString(R.string.app_version), null);
		tv_vesrion = (TextView) findViewById(R.id.app_version_now);
		tv_vesrion.setText(getVersion());
	}
	/**
	 * 获取AndroidManifest.xml中的版本号
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			// On any failure the exception is printed and an empty string is returned, so the text
			// view is left blank.
			version = " V" + packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
