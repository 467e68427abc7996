/*
 * Hosts three tabs, each running its own activity, and switches between them from a bottom
 * RadioGroup instead of the TabHost's indicators. The tags "iMenu1" to "iMenu3" link each radio
 * button to its tab. The static isRun is set in onStart and cleared in onDestroy, so other code
 * can tell whether this host has started and not yet been destroyed.
 */
package com.alralix.awjkdoctor.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class MyTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Shared across the process; onStop does not clear it, only onDestroy.
	 */
	public static boolean isRun = false;

	private TabHost tabhost;
	private RadioGroup mainTab;// 底部菜单按钮

	private Intent iMenu1;// 首页
	private Intent iMenu2;// 我的
	private Intent iMenu3;// 关于

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示系统标题栏

		setContentView(R.layout.activity_my_tab);

		mainTab = (RadioGroup) findViewById(R.id.main_radio);
		mainTab.setOnCheckedChangeListener(this);

		tabhost = getTabHost();

		iMenu1 = new Intent(this, MainActivity.class);
		// The first two tab intents carry FLAG_ACTIVITY_CLEAR_TOP; the about tab's intent does
		// not.
		tabhost.addTab(tabhost
				.newTabSpec("iMenu1")
				.setIndicator(
						getResources().getString(R.string.mytab_main),
						getResources().getDrawable(R.drawable.smiley))
				.setContent(iMenu1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		iMenu2 = new Intent(this, MyActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("iMenu2")
				.setIndicator(getResources().getString(R.string.mytab_my),
						getResources().getDrawable(R.drawable.smiley))
				.setContent(iMenu2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		iMenu3 = new Intent(this, AboutActivity.class);
		tabhost.addTab(tabhost
				.newTabSpec("iMenu3")
				.setIndicator(getResources().getString(R.string.mytab_about),
						getResources().getDrawable(R.drawable.smiley))
				.setContent(iMenu3));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tags must match those given to addTab; an unknown id leaves the current tab
		// unchanged.
		switch (checkedId) {
		case R.id.rbMenu1:
			tabhost.setCurrentTabByTag("iMenu1");
			break;
		case R.id.rbMenu2:
			tabhost.setCurrentTabByTag("iMenu2");
			break;
		case R.id.rbMenu3:
			tabhost.setCurrentTabByTag("iMenu3");
			break;
		}
	}

	public void onStart() {
		isRun = true;
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		isRun = false;
		super.onDestroy();
	}
}
