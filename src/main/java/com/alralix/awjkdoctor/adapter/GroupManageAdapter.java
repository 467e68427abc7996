/*
 * Lists patient groups with a delete icon on each row and allows the list to be reordered. Tapping
 * the icon opens a confirm dialog. Confirming starts a ServerConnection task that calls
 * MyGlobal.netService.delGroup off the main thread. Only on success does delBack remove the row,
 * set the activity's result and refresh the list. The context must be a PublicActivity because the
 * task toggles its wait indicator.
 */
package com.alralix.awjkdoctor.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.activity.MyPatientGroupManageActivity;
import com.alralix.awjkdoctor.activity.PublicActivity;
import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.PatientGroup;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组管理适配器
 */
public class GroupManageAdapter extends BaseAdapter {

	private PublicActivity context;
	private List<PatientGroup> groups = new ArrayList<PatientGroup>();

	public GroupManageAdapter(PublicActivity context,
			List<PatientGroup> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = LayoutInflater.from(context).inflate(
				R.layout.lv_group_manage, null);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		ImageView ivDel = (ImageView) rowView.findViewById(R.id.ivDel);

		PatientGroup pg = groups.get(position);
		tvContent.setText(pg.getName());

		// The position is fixed when the row is built and passed through the dialog to delBack,
		// which removes that index.
		ivDel.setOnClickListener(new MyOnClickListener(pg, position));
		return rowView;
	}

	/**
	 * 改变列表项顺序
	 * 
	 * @param from
	 * @param to
	 */
	public void changeItemSort(int from, int to) {
		// The target index applies after removal: for [A, B, C], moving from 0 to 2 gives [B, C]
		// and then [B, C, A]. Out-of-range indices throw IndexOutOfBoundsException.
		PatientGroup pgFrom = groups.get(from);
		groups.remove(from);
		groups.add(to, pgFrom);
		// 更新列表
		notifyDataSetChanged();
	}

	class MyOnClickListener implements android.view.View.OnClickListener {

		private PatientGroup pg;
		private int position;

		public MyOnClickListener(PatientGroup pg, int position) {
			this.pg = pg;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			delTip(pg, position);
		}
	}

	/**
	 * 提示删除对话框
	 * 
	 * @param pg
	 * @param position
	 */
	private void delTip(PatientGroup pg, int position) {
		// The negative button has no listener, so cancelling only closes the dialog and nothing is
		// sent.
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("确定要删除该分组吗？")
				.setPositiveButton("确定", new OkOnClickListener(pg, position))
				.setNegativeButton("取消", null).show();
	}

	class OkOnClickListener implements DialogInterface.OnClickListener {

		private PatientGroup pg;
		private int position;

		public OkOnClickListener(PatientGroup pg, int position) {
			this.pg = pg;
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Flag 1 is the only case handled and means delete.
			new ServerConnection(1, pg.getId(), position).execute();
		}
	}

	/**
	 * 连接服务器
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		/**
		 * Starts as an error, so any path that does not reach isError = false reports a failure.
		 * msg holds either the default text or the exception's message.
		 */
		private boolean isError = true;
		private String msg = "未知错误";

		private int flag = 1;
		private String groupID;
		private int position;

		public ServerConnection(int flag, String groupID, int position) {
			this.flag = flag;
			this.groupID = groupID;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground. showWait(false) in onPostExecute
			// closes the wait indicator on both outcomes.
			context.showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService.delGroup(groupID);
					break;
				}
				isError = false;
			} catch (Exception e) {
				isError = true;
				// The user is shown the exception's own message.
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			context.showWait(false);
			if (isError) {
				// On failure the list is left unchanged.
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					delBack(position);
					break;
				}
				super.onPostExecute(result);
			}

		}
	}

	/**
	 * 处理删除后的业务
	 * 
	 * @param position
	 */
	private void delBack(int position) {
		// 设置返回码
		context.setResult(MyPatientGroupManageActivity.GROUP_ADD_SUCCESS);
		// The code set here is GROUP_ADD_SUCCESS, which the starting activity receives when this
		// one finishes.
		Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
		// Removes the index captured when the row was built, so the group must still be at that
		// index.
		groups.remove(position);
		// 更新list
		notifyDataSetChanged();
	}
}
