/*
 * Shows a settings list of three fixed rows: set up bespoke video consultation, change password,
 * and the client version. Tapping a row opens the matching screen. Rows are built as maps in
 * initLvData and bound by a SimpleAdapter, and the click listener picks the action by list
 * position, so row order and case numbers must stay in step.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SetActivity extends PublicActivity {

	private  ArrayList<HashMap<String, Object>> myOper = new ArrayList<HashMap<String, Object>>();
	private  SimpleAdapter saOper;
	private  ListView lvOper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		setTitle(getString(R.string.set_title));

		lvOper =  (ListView) findViewById(R.id.lvOper);
		lvOper.setOnItemClickListener(new LvOperListener());

		init();
	}

	private void init() {

		initLvData();
	}
	/**
	 * Each call appends three more rows to myOper, so it is meant to run once, from onCreate.
	 */
	private void initLvData(){

		HashMap<String, Object> oper = new HashMap<String, Object>();
		oper.put("iv", R.drawable.smiley);
		oper.put("tv", getString(R.string.set_set_bespoke));
		myOper.add(oper);

		HashMap<String, Object> oper1 = new HashMap<String, Object>();
		oper1.put("iv", R.drawable.smiley);
		oper1.put("tv", getString(R.string.set_change_pass));
		myOper.add(oper1);

		// 当前的客户端版本
		HashMap<String, Object> oper2 = new HashMap<String, Object>();
		oper2.put("iv", R.drawable.smiley);
		oper2.put("tv", getString(R.string.set_version) + MyUtil.getVersion(this));
		myOper.add(oper2);

		// The keys "iv" and "tv" map, in order, to ivPic and tvContent in listview_content_my.
		saOper = new SimpleAdapter(this, myOper,
				R.layout.listview_content_my, new String[] { "iv", "tv" },
				new int[] { R.id.ivPic, R.id.tvContent });

		lvOper.setAdapter(saOper);
	}

	class LvOperListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			Intent intent = new Intent();
			// The position here is the row's index in myOper, so 0 is the bespoke row and 1 is the
			// password row. The version row at 2 falls to default and does nothing.
			switch (arg2) {
			case 0:
				// 预约咨询视频设置
				MyGlobal.webUrl = MyGlobal.myBespokeUrl;
				intent.setClass(SetActivity.this,
						WebVideoSetActivity.class);
				startActivity(intent);
				break;
			case 1:
				// 修改密码
				intent.setClass(SetActivity.this,
						ChangePasswordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

}
