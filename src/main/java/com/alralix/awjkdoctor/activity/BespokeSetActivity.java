/*
 * Displays the activity_bespoke_set layout; every other behaviour comes from PublicActivity.
 */
package com.alralix.awjkdoctor.activity;

import android.os.Bundle;

//预约设置
public class BespokeSetActivity extends PublicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bespoke_set);
	}
}
