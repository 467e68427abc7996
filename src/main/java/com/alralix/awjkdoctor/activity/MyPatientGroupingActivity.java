/*
 * Lets the user choose groups for one patient, passed in the intent under "p", and sends the
 * chosen group IDs to the server. onCreate binds the views, then init shows the patient's name and
 * photo and starts a flag 1 ServerConnection that loads the groups. Its onPostExecute builds the
 * GroupAdapter. Pressing bSub copies the IDs whose check entry is true into groupID and starts a
 * flag 2 task. On success the activity returns MyPatientActivity.UPDATE_UI and closes. The worker
 * thread writes groups, and the UI thread reads it only after the task finishes.
 */
package com.alralix.awjkdoctor.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.GroupAdapter;
import com.alralix.awjkdoctor.entity.Patient;
import com.alralix.awjkdoctor.entity.PatientGroup;
import com.alralix.awjkdoctor.service.ImageCallBackSrcImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyPatientGroupingActivity extends PublicActivity {
	/**
	 * Replaced by the server's list in the flag 1 task and handed to the adapter only after that
	 * task succeeds.
	 */
	private List<PatientGroup> groups = new ArrayList<PatientGroup>();
	/**
	 * Rebuilt on each submit from the adapter's check map and sent unchanged by the flag 2 task.
	 */
	private List<String> groupID = new LinkedList<String>();
	private ListView lvGroups;
	private Patient p;
	private GroupAdapter adapter;

	private ImageView ivPatientPhoto;
	private Button bSub;
	private TextView tvPatientName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patient_grouping);
		setTitle(getString(R.string.mpg_title));

		ivPatientPhoto = (ImageView) findViewById(R.id.ivUserPhoto);
		bSub = (Button) findViewById(R.id.bSub);
		lvGroups = (ListView) findViewById(R.id.lvGroups);
		tvPatientName = (TextView) findViewById(R.id.tvPatientName);

		init();
	}

	private void init() {
		// Without the patient there is no id for either request, so the activity closes; the
		// return is needed because finish does not stop the rest of this method.
		p = (Patient) getIntent().getSerializableExtra("p");
		if (p == null) {
			Toast.makeText(this, "无法获取患者信息", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Registered only after the patient check passes, so an activity that is closing never
		// wires up submit.
		bSub.setOnClickListener(this);

		initUserMsg();

		new ServerConnection(1).execute();
	}

	private void initUserMsg() {
		tvPatientName.setText(p.getName());

		// No image is requested when the patient has no picture URL.
		if (p.getPicUrl() != null) {
			String imageUrl = p.getPicUrl();
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					imageUrl, new ImageCallBackSrcImpl(ivPatientPhoto));

			if (cachedImage != null)
				ivPatientPhoto.setImageDrawable(cachedImage);// 如果已经下载，直接设置src
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bSub:
			toSub();
			break;
		}
		// Runs after the switch, so PublicActivity's own click handling still applies to every
		// view, bSub included.
		super.onClick(v);
	}

	/**
	 * 提交分组信息
	 */
	private void toSub() {
		if (adapter == null) {// 分组未加载，不提交
			return;
		}
		Map<String, Boolean> check = adapter.getCheck();
		groupID.clear();// 上次提交失败留下的分组不再发送
		for (String key : check.keySet()) {
			// Keeps only keys mapped to true, e.g. {"3":true,"5":false} gives groupID ["3"]; an
			// empty selection still sends an empty list.
			if (check.get(key)) {
				groupID.add(key);
			}
		}
		new ServerConnection(2).execute();
	}

	/**
	 * 展示分组信息
	 */
	private void showData() {
		adapter = new GroupAdapter(this, groups);
		lvGroups.setAdapter(adapter);
	}

	/**
	 * 提交分组返回
	 */
	private void subBack() {
		setResult(MyPatientActivity.UPDATE_UI);
		Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		/**
		 * 1 loads groups and 2 submits groupID; any other value makes no call and is treated as
		 * success with nothing done afterwards.
		 */
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				switch (flag) {
				case 1:
					groups = MyGlobal.netService.getPatientGroups(p.getId());
					break;
				case 2:
					MyGlobal.netService.addPatientToGroups(p.getId(), groupID);
					break;
				}
				// Reached only when the call returned without throwing.
				isError = false;
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			showWait(false);
			// On error the activity stays open with its adapter unchanged, so the user can submit
			// again.
			if (isError) {
				Toast.makeText(MyPatientGroupingActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					showData();
					break;
				case 2:
					subBack();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
