/*
 * Shows one doctor's profile, picked by the "position" intent extra from MyGlobal.arrayDoctor,
 * beside a question-record list and a per-question detail list. A RadioGroup switches between the
 * profile scroll view and the question panel. Choosing a question opens the detail panel over that
 * panel, and flagLayout lets the header back button close the detail panel first. Every network
 * call goes through the inner ServerConnection task, whose flag picks both the request and what
 * happens after it; pull-to-refresh and the load-more footers reuse it by setting headID or tailID
 * first. List rows come from the shared MyGlobal.arrayQuestion and arrayQuestionParticular, which
 * init empties.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.QuestionListAdapter;
import com.alralix.awjkdoctor.adapter.QuestionRecordParticularAdapter;
import com.alralix.awjkdoctor.entity.Doctor;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.view.MyListView;

public class DoctorParticularActivity extends PublicActivity implements View.OnClickListener {
	
	private MyListView lvQuestionRecord;				// 问题记录列表
	private MyListView lvQuestionRecordParticular;		// 问题记录详情
	
	private ScrollView svBaseMsg;					// 详细信息
	private LinearLayout llQuestionRecord;
	private LinearLayout llQuestionRecordParticular;
	
	private View lvFooterViewQ;						// 提问的加载更多
	private View lvFooterViewQP;
	
	private Button buttonMoreQ;
	private Button buttonMoreQP;
	
	/**
	 * The panel now visible; starts as svBaseMsg and is hidden and replaced by
	 * changeBgAndVisibility when another panel is shown.
	 */
	private View currentView;
	
	private RadioGroup rgHeader;
	
	private String currentPosition;					// 传过来的位置
	private Doctor doctor;							// 当前专家
	
	/**
	 * Id of the question whose detail is loaded; set by a list item click before
	 * ServerConnection(2) runs, and reused by the detail load-more.
	 */
	private String currentQID;						// 当前提问ID
	
	/**
	 * Paging keys for ServerConnection: headID is set only by pull-to-refresh, tailID only by a
	 * load-more button, and item clicks, tab changes and each load-more start by clearing both.
	 * With both null the request is a first page and the wait dialog is shown.
	 */
	private String headID = null;					// 第一条ID
	private String tailID = null;					// 最后一条id
	
	private QuestionListAdapter questionRecordAdapter;						// 提问记录适配器
	private QuestionRecordParticularAdapter questionRecordParticularAdapter;	// 提问记录详情适配器
	
	private ImageView ivDoctorPhoto;			// 专家照片
	private TextView tvName;					// 专家名字
	private TextView tvSex;						// 专家性别
	private TextView tvTitleName;				// 专家职称
	private TextView tvHospital;				// 所在医院
	private TextView tvOffice;					// 所在科室
	private TextView tvGood;					// 擅长
	private TextView tvExperience;				// 专家简介
	private TextView tvBespokeTime;				// 预留时间
	private TextView tvOutTime;					// 外诊时间
	private TextView tvSpare;					// 空闲名额
	private TextView tvPrice;					// 预约价格
	private TextView tvHospitalAddress;			// 医院地址
	private TextView tvVideoPrice;				// 视频问诊价格
	private TextView tvCallTimes;				// 视频问诊次数统计
	private TextView tvScore;					// 评分次数统计
	private TextView tvQuestionRecordTimes;		// 提问次数统计
	
	private Button buttonQuestion;				// 提问
	private Button buttonAttention;				// 关注
	
	private int flagLayout = 0;					// 0 无  1 问题问患列表详情  2待续
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_particular);
		setTitle(getString(R.string.dp_title));
		
		currentPosition = getIntent().getStringExtra("position");
		// The extra must be a decimal string index into MyGlobal.arrayDoctor; a missing or
		// non-numeric value makes Integer.valueOf throw.
		doctor = MyGlobal.arrayDoctor.get(Integer.valueOf(currentPosition));
		
		// Each list gets its own footer instance because an Android View can have only one parent;
		// both come from the same layout, whose loadMoreData button is looked up below.
		lvFooterViewQ = getLayoutInflater().inflate(R.layout.listview_footerview, null);
		lvFooterViewQP = getLayoutInflater().inflate(R.layout.listview_footerview, null);

		// 提问记录加载更多
		buttonMoreQ = (Button) lvFooterViewQ.findViewById(R.id.loadMoreData);
		// 问题记录详情加载更多
		buttonMoreQP = (Button) lvFooterViewQP.findViewById(R.id.loadMoreData);
		
		// Flag 1 pages the question list and flag 2 the detail list; the same numbers select the
		// ServerConnection request.
		buttonMoreQ.setOnClickListener(new GetMoreData(1));
		buttonMoreQP.setOnClickListener(new GetMoreData(2));
		
		// (1) 问题记录列表
		lvQuestionRecord = (MyListView) findViewById(R.id.lvQuestionRecord);
		// (2) 问题详情记录列表
		lvQuestionRecordParticular = (MyListView) findViewById(R.id.lvQuestionRecordParticular);
		
		// Only the question list gets a refresh listener, though endRefresh closes both lists.
		lvQuestionRecord.setonRefreshListener(new MyRefreshListener(1));
		
		lvQuestionRecord.setOnItemClickListener(new MyOnItemClickListener(1));
		lvQuestionRecordParticular.setOnItemClickListener(new MyOnItemClickListener(2));
		
		svBaseMsg = (ScrollView) findViewById(R.id.svBaseMsg);
		llQuestionRecord = (LinearLayout) findViewById(R.id.llQuestionRecord);
		llQuestionRecordParticular = (LinearLayout) findViewById(R.id.llQuestionRecordParticular);
		
		currentView = svBaseMsg;
		
		// header
		rgHeader = (RadioGroup) findViewById(R.id.rgHeader);
		
		buttonQuestion = (Button) findViewById(R.id.buttonQuestion);
		buttonAttention = (Button) findViewById(R.id.buttonAttention);
		
		ivDoctorPhoto = (ImageView) findViewById(R.id.ivDoctorPhoto);
		tvName = (TextView) findViewById(R.id.tvName);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		tvHospital = (TextView) findViewById(R.id.tvHospital);
		tvOffice = (TextView) findViewById(R.id.tvOffice);
		tvGood = (TextView) findViewById(R.id.tvGood);
		tvExperience = (TextView) findViewById(R.id.tvExperience);
		tvBespokeTime = (TextView) findViewById(R.id.tvBespokeTime);
		tvOutTime = (TextView) findViewById(R.id.tvOutTime);
		tvSpare = (TextView) findViewById(R.id.tvSpare);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvHospitalAddress = (TextView) findViewById(R.id.tvHospitalAddress);
		tvVideoPrice = (TextView) findViewById(R.id.tvVideoPrice);
		tvCallTimes = (TextView) findViewById(R.id.tvCallTimes);
		tvScore = (TextView) findViewById(R.id.tvScore);
		tvQuestionRecordTimes = (TextView) findViewById(R.id.tvQuestionRecordTimes);
		
		init();
	}

	private void init() {
		
		// The default picture is set as background so it shows until a photo drawable is placed
		// over it.
		ivDoctorPhoto.setBackgroundResource(R.drawable.doctor_photo_default);
		
		if (doctor.getPhotoUrl() != null) {
			String imageUrl = doctor.getPhotoUrl();
			// A non-null return is an already cached image, shown at once; otherwise the view is
			// handed on through the ImageCallBackImpl.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivDoctorPhoto));
			if (cachedImage != null) {
				ivDoctorPhoto.setImageDrawable(cachedImage);
			}
		}
		
		tvName.setText(getString(R.string.dp_name) + doctor.getName());
		tvSex.setText(getString(R.string.dl_doctor_sex) + doctor.getSex());
		tvTitleName.setText(getString(R.string.dl_doctor_title) + doctor.getTitleName());
		tvHospital.setText(getString(R.string.dl_doctor_hospital) + doctor.getHospital());
		tvOffice.setText(getString(R.string.dl_doctor_office) + doctor.getOffice());
		tvGood.setText(getString(R.string.dl_doctor_good) + doctor.getGood());
		tvExperience.setText(getString(R.string.dp_experience) + doctor.getExperience());
		tvBespokeTime.setText(getString(R.string.dp_bespoke_time) + doctor.getBespokeTime());
		tvOutTime.setText(getString(R.string.dp_out_time) + doctor.getOutTime());
		tvSpare.setText(getString(R.string.dp_spare) + doctor.getSpareSeat());
		tvPrice.setText(getString(R.string.dp_price) + doctor.getBespokePrice());
		tvHospitalAddress.setText(getString(R.string.dp_hospital_address) + doctor.getHospitalAddress());
		tvVideoPrice.setText(getString(R.string.dp_video_price) + doctor.getVideoPrice());
		tvCallTimes.setText(getString(R.string.dp_call_times) + doctor.getVideoCallTimes());
		tvScore.setText(getString(R.string.dp_score) + doctor.getScoreTimes());
		
		rgHeader.setOnCheckedChangeListener(new MyChange());
		
		buttonQuestion.setOnClickListener(this);
		buttonAttention.setOnClickListener(this);
		
		// Emptying the shared lists drops rows left from another doctor, and the empty
		// arrayQuestion makes the first switch to the question tab fetch page one.
		MyGlobal.arrayQuestion.clear();
		MyGlobal.arrayQuestionParticular.clear();
	}

	/**
	 * 切换内容布局
	 * @param view 布局
	 */
	private void changeBgAndVisibility(View view) {
		// Resetting flagLayout and hiding the detail panel means the back button no longer targets
		// a detail view after a tab switch.
		flagLayout = 0;
		llQuestionRecordParticular.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		
		currentView.setVisibility(View.GONE);
		currentView = view;
	}
	
	private void changeToOldText() {
		// Undoes the loading state GetMoreData sets; run after every task, success or failure, so
		// both buttons come back enabled.
		buttonMoreQ.setEnabled(true);
		buttonMoreQP.setEnabled(true);
		buttonMoreQ.setText(getString(R.string.button_getdata));
		buttonMoreQP.setText(getString(R.string.button_getdata));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		switch (v.getId()) {
			
			// 提问
			case R.id.buttonQuestion:
				// A null MyGlobal.doctor means no login; asking and following both stop here with
				// a toast.
				if (MyGlobal.doctor == null) {
					Toast.makeText(this, "登录后才能进行该操作", Toast.LENGTH_LONG).show();
					return;
				}
				
				// ChatActivity gets the viewed doctor's id as userID and FORM_DOCTOR as the chat
				// type.
				intent.putExtra("userID", doctor.getDoctorId());
				intent.putExtra("qaType", ChatActivity.FORM_DOCTOR);
				intent.setClass(this, ChatActivity.class);
				startActivity(intent);
				break;
				
			// 关注
			case R.id.buttonAttention:
				if (MyGlobal.doctor == null) {
					Toast.makeText(this, "登录后才能进行该操作", Toast.LENGTH_LONG).show();
					return;
				}
				
				// 连接服务器进行关注操作
				new ServerConnection(5).execute();
				break;

			// 问答记录详情页面返回
			case R.id.bHeaderBack:
				// With the detail panel open, back returns to the question list and drops the
				// detail adapter so the next question starts fresh; flagLayout 2 also returns
				// here. Otherwise the click falls through to PublicActivity.onClick.
				if (flagLayout == 1) {
					llQuestionRecord.setVisibility(View.VISIBLE);
					llQuestionRecordParticular.setVisibility(View.GONE);
					
					questionRecordParticularAdapter = null;
					flagLayout = 0;
					return;
				} else if (flagLayout == 2) {
					return;
				}
		}
		
		super.onClick(v);
	}

	/**
	 * 显示问题记录数据
	 */
	private void showQuestionRecordData() {
		// The list adapter is reused for later pages; rows put on top by a refresh need a new one
		// (it keeps built rows by position).
		if (questionRecordAdapter == null || headID != null) {
			questionRecordAdapter = new QuestionListAdapter(lvQuestionRecord.getContext());
		}
		
		showListViewData(lvQuestionRecord, questionRecordAdapter, lvFooterViewQ, headID != null);
	}
	
	/**
	 * 显示问题详细记录数据
	 */
	private void showQuestionRecordParticularData() {
		
		if (questionRecordParticularAdapter == null) {
			questionRecordParticularAdapter = new QuestionRecordParticularAdapter(lvQuestionRecordParticular.getContext(), MyGlobal.getPicUrl, this);
		}
		
		// tailID null means a first page, since an item click cleared it, so a fresh adapter
		// replaces any old one; with tailID set the existing adapter keeps its rows for a
		// load-more.
		if (tailID == null) {
			questionRecordParticularAdapter = new QuestionRecordParticularAdapter(lvQuestionRecordParticular.getContext(), MyGlobal.getPicUrl, this);
			showListViewData(lvQuestionRecordParticular, questionRecordParticularAdapter, lvFooterViewQP, true);
		} else {
			showListViewData(lvQuestionRecordParticular, questionRecordParticularAdapter, lvFooterViewQP, false);
		}
	}

	/**
	 * 结束刷新动作
	 */
	private void endRefresh() {
		// Both lists are closed because the task does not record which one started a refresh.
		lvQuestionRecord.onRefreshComplete();
		lvQuestionRecordParticular.onRefreshComplete();
	}
	
	/**
	 * LISTVIEW刷新事件监听器
	 */
	class MyRefreshListener implements MyListView.OnRefreshListener {
		
		private int flag = 1;

		public MyRefreshListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onRefresh() {
			// Refresh is keyed on the first record's id, with tailID cleared. An empty
			// arrayQuestion reloads whole.
			tailID = null;
			
			switch (flag) {
				case 1:
					// With rows [A, B], headID becomes A's id and tailID stays null, so
					// onPreExecute shows no wait dialog and getQuestion receives A's id as the
					// head key.
					headID = MyGlobal.arrayQuestion.isEmpty() ? null : MyGlobal.arrayQuestion.get(0).getId();
					new DoctorParticularActivity.ServerConnection(1).execute();
					break;
			}
		}
	}
	
	/**
	 * LISTVIEW 监听器
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		
		private int flag = 1;

		public MyOnItemClickListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			headID = null;
			tailID = null;
			
			switch (flag) {
				case 1:
					// position - 1 skips one row placed before the data rows, so list position 1
					// maps to arrayQuestion index 0.
					currentQID = MyGlobal.arrayQuestion.get(position - 1).getId();
					new ServerConnection(2).execute();
					break;
			}
		}
		
	}
	
	/**
	 * 头选择监听器
	 */
	class MyChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Clearing the keys makes any load started here a first page with the wait dialog.
			headID = null;
			tailID = null;
			
			switch (checkedId) {
				// 基本信息
				case R.id.rbMsg:
					changeBgAndVisibility(svBaseMsg);
					break;
					
				// 问答记录
				case R.id.rbQuestionList:
					changeBgAndVisibility(llQuestionRecord);
					// Only an empty list triggers a fetch; coming back to the tab later keeps the
					// rows already loaded.
					if (MyGlobal.arrayQuestion.size() == 0) {
						// 获取提问记录
						new ServerConnection(1).execute();
					}
					break;
			}
		}
		
	}
	
	/**
	 * 加载更多数据按钮监听器
	 */
	private class GetMoreData implements View.OnClickListener {

		private int flag = 1;
		
		public GetMoreData(int flag) {
			this.flag = flag;
		}
		
		@Override
		public void onClick(View v) {
			headID = null;
			tailID = null;

			int size = 0;
			
			switch (flag) {
					
				// 问题记录加载更多
				case 1:
					buttonMoreQ.setEnabled(false);
					buttonMoreQ.setText(getString(R.string.loading));
					
					// The key is the last row's id: rows [A, B, C] give size 3 and tailID = C's
					// id. headID stays null, so the button text shows loading in place of the wait
					// dialog.
					size = MyGlobal.arrayQuestion.size();
					tailID = MyGlobal.arrayQuestion.get(size - 1).getId();
					new ServerConnection(1).execute();
					break;
					
				// 问题详情记录加载更多
				case 2:
					buttonMoreQP.setEnabled(false);
					buttonMoreQP.setText(getString(R.string.loading));
					
					size = MyGlobal.arrayQuestionParticular.size();
					tailID = MyGlobal.arrayQuestionParticular.get(size - 1).getId();
					new ServerConnection(2).execute();
					break;
			}
			
		}
		
	}
	
	
//	-------------------------------------------------- Server connection -----------------------------------------------------------------

	/**
	 * 连接服务器获取数据
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		
		/**
		 * isError starts true and is cleared only when the chosen request returns without
		 * throwing; on failure msg holds the exception message for the toast.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		
		/**
		 * @param flag 标志
		 * 1 提问记录列表
		 * 2 提问记录详情
		 * 5 关注
		 */
		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			// The wait dialog appears only when both keys are null, as after an item click, a tab
			// change or a fresh start; refresh and load-more show their own progress in the list
			// header or the button text.
			if (headID == null && tailID == null) {
				showWait(true);
			}
 			
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				
				switch (flag) {
					// 获取提问列表
					case 1:
						// The returned string is stored as the doctor's question count and printed
						// in onPostExecute.
						String count = MyGlobal.netService.getQuestion("3", doctor.getDoctorId(), headID, tailID);
						doctor.setQuestionTimes(count);
						break;
					
					// 获取提问记录详情
					case 2:
						MyGlobal.netService.getQuestionParticular(currentQID, tailID);
						break;
						
						case 5:
							MyGlobal.netService.attentionExpert(doctor.getDoctorId());
							break;
				}
				
				isError = false;
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			
			// The result is always null; the outcome travels through isError and msg.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// These resets run for every flag and for failures, so no spinner, refresh header or
			// disabled button outlives the task.
			showWait(false);
			endRefresh();
			changeToOldText();
			
			if (isError) {
				Toast.makeText(DoctorParticularActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				
				switch (flag) {
					// 显示问题列表数据
					case 1:
						// The count label is rewritten on each page load before the list is shown
						// again from arrayQuestion.
						tvQuestionRecordTimes.setText(getString(R.string.dp_q_times) + doctor.getQuestionTimes() + "次");
						showQuestionRecordData();
						break;
					
					// 显示问题详情数据
					case 2:
						// flagLayout 1 marks the detail panel as open, which the back handler in
						// onClick checks.
						flagLayout = 1;
						llQuestionRecord.setVisibility(View.GONE);
						llQuestionRecordParticular.setVisibility(View.VISIBLE);
						
						showQuestionRecordParticularData();
						break;
						
					// 关注成功
					case 5:
						Toast.makeText(DoctorParticularActivity.this, "关注成功", Toast.LENGTH_LONG).show();
						break;
				}
				
				super.onPostExecute(result);
			}
		}
		
	}
	
}
