/*
 * Shows a paged list of doctors in one of two modes picked by the radio group, type "1" or "2",
 * each page fetched by ServerConnection with flag 1. Successful pages are appended to doctors,
 * which is then published as MyGlobal.arrayDoctor before showData draws it with a load-more footer
 * whose button requests the next page. A row tap runs flag 2, fetching detail for that row's
 * index, and opens DoctorParticularActivity with the index as a string extra.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.DoctorListAdapter;
import com.alralix.awjkdoctor.entity.Doctor;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

import java.util.ArrayList;

public class MyExpertActivity extends PublicActivity {
	private RadioGroup rgExpert;
	private MyListView lvExpert;
	private DoctorListAdapter adapter;
	/** 专家列表信息 */
	private ArrayList<Doctor> doctors = new ArrayList<Doctor>();
	private boolean isReset=true;
	/**
	 * Number of pages loaded so far; requests ask for page+1, and it only advances on success, so
	 * a failed load retries the same page.
	 */
	private int page=0;
	private String type="1";
	private int currentPosition;
	public Button buttonMoreQ;
	public View lvFooterViewQ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_expert);
		setTitle(getString(R.string.me_title));// 设置头部文字
		rgExpert=(RadioGroup) findViewById(R.id.rgExpert);
		lvExpert=(MyListView) findViewById(R.id.lvExpert);
		lvFooterViewQ=getLayoutInflater().inflate(R.layout.listview_footerview, null);
		buttonMoreQ=(Button) lvFooterViewQ.findViewById(R.id.loadMoreData);
		buttonMoreQ.setOnClickListener(this);
		init();
	}
	/*
	 * 初始化所有数据输入、绑定监听
	 */
	private void init(){
		lvExpert.setOnItemClickListener(new MyOnItemClickListener());
		rgExpert.setOnCheckedChangeListener(new MyChange());
		new ServerConnection(1).execute();
	}
	/**
	 * 列表显示数据
	 */
	public void showData() {
		if (adapter == null) {
			adapter = new DoctorListAdapter(lvExpert
					.getContext(), this);
			// The adapter is reused once built, so this mode setting holds until MyChange sets
			// adapter to null.
			if(type.equals("1")){
				adapter.setShowAttentionButton(false);
			}
		} 
		showListViewData(lvExpert,adapter,lvFooterViewQ,isReset);
	}
	class MyChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbQ:
				type="2";
				break;
			case R.id.rbAttention://关注
				type="1";
				break;
			}
			// After a load has completed, MyGlobal.arrayDoctor is the same list object as doctors,
			// so this clear also empties doctors before the first page of the new mode is
			// appended.
			MyGlobal.arrayDoctor.clear();
			adapter=null;
			showData();
			// Reset after showData redraws the emptied list, so the new request asks for page 1.
			page=0;
			new ServerConnection(1).execute();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreData:// 加载更多
			new ServerConnection(1).execute();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 列表点击事件监听
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 去除列表头
			currentPosition = position -1;
			// currentPosition is the tapped position minus the header row, e.g. position 3 becomes
			// index 2 for both the detail request and the extra.
			new ServerConnection(2).execute();				
		}
	}
	/**
	 * 连接服务器类
	 * 
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		private ArrayList<Doctor> more;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					more = MyGlobal.netService.getMyExpert(page+1,type);
					break;
				case 2:

					MyGlobal.netService.getOneDoctorParticular(currentPosition);

					break;
				default:
					break;
				}
				isError = false;
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(MyExpertActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					page=page+1;
					doctors.addAll(more);
					// Stores a reference, not a copy, so later clears of MyGlobal.arrayDoctor
					// reach doctors.
					MyGlobal.arrayDoctor=doctors;
					showData();

					break;
				case 2:
					Intent intent = new Intent();
					intent.putExtra("position", currentPosition + "");
					intent.setClass(MyExpertActivity.this,
							DoctorParticularActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
