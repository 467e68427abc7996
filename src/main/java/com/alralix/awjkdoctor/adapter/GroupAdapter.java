/*
 * Lists patient groups with a checkbox on each row and records each choice by group id in a map
 * that callers read through getCheck. The map is seeded from the groups the server marked "1". A
 * listener on each row's checkbox then keeps the map in step, so choices survive rows being
 * rebuilt.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.PatientGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAdapter extends BaseAdapter {

	private Context context;
	private List<PatientGroup> groups = new ArrayList<PatientGroup>();

	// 保存选择的项
	private Map<String, Boolean> check = new HashMap<String, Boolean>();

	public GroupAdapter(Context context, List<PatientGroup> groups) {
		this.context = context;
		this.groups = groups;
		// 服务器标记“1”的分组，未画出的行也要提交
		for (PatientGroup pg : groups) {
			// Groups with any other check value stay out of the map until their box is toggled. A
			// null check value throws here.
			if (pg.getCheck().equals("1")) {
				check.put(pg.getId(), true);
			}
		}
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
		View rowView = LayoutInflater.from(context).inflate(R.layout.lv_group,
				null);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		CheckBox cb = (CheckBox) rowView.findViewById(R.id.cb);

		PatientGroup pg = groups.get(position);
		tvContent.setText(pg.getName());

		// 绑定监听器
		cb.setOnCheckedChangeListener(new MyCheckedChangeListener(pg.getId()));
		// 设置初始值
		if (check.get(pg.getId()) != null) {
			// The listener is bound before this call, so setChecked fires it and writes the same
			// value back. The null test guards the unboxing for groups that were never stored.
			cb.setChecked(check.get(pg.getId()));
		}
		return rowView;
	}

	class MyCheckedChangeListener implements
			android.widget.CompoundButton.OnCheckedChangeListener {

		private String pID;

		public MyCheckedChangeListener(String pID) {
			this.pID = pID;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Stores false as well as true, so an unchecked group stays in the map with false
			// rather than being removed.
			check.put(pID, isChecked);
		}
	}

	public Map<String, Boolean> getCheck() {
		// Returns the live map, and keys may map to false, so callers must test the value and not
		// just the key.
		return check;
	}
}
