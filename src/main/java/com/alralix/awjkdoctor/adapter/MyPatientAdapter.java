/*
 * Shows patient groups and their patients in an expandable list and sends management actions to
 * other screens. Group rows show the group name, an open or close arrow and, for some groups, add
 * and delete buttons that open MyPatientAddActivity or MyPatientDelActivity with the group id.
 * Child rows show a patient's name, photo and level, plus optional add or delete checkboxes and a
 * grouping link; the setter flags control these and take effect on the next redraw. Checkbox
 * choices are kept in the check map keyed by patient id so they survive rows being inflated again,
 * and callers read them through getCheck.
 */
package com.alralix.awjkdoctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.MyPatientAddActivity;
import com.alralix.awjkdoctor.activity.MyPatientDelActivity;
import com.alralix.awjkdoctor.activity.MyPatientGroupingActivity;
import com.alralix.awjkdoctor.activity.PublicActivity;
import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Patient;
import com.alralix.awjkdoctor.entity.PatientGroup;
import com.alralix.awjkdoctor.service.ImageCallBackSrcImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPatientAdapter extends BaseExpandableListAdapter {
	private List<PatientGroup> groups = new ArrayList<PatientGroup>();
	/**
	 * Only the Activity constructor sets this field; the three navigation methods call
	 * startActivityForResult on it, so clicks that navigate need that constructor.
	 */
	private Activity activity;
	private boolean showGroup = false;
	private boolean showAddCheck = false;
	private boolean showDelCheck = false;
	private boolean showADButton = true;
	private Context context;
	/**
	 * Shared by the add and delete checkboxes: it holds each patient's last toggled state,
	 * whichever box it came from. Unchecking leaves the entry in place with the value false.
	 */
	private Map<String, Boolean> check = new HashMap<String, Boolean>();

	public MyPatientAdapter(Activity activity, List<PatientGroup> groups) {
		this.groups = groups;
		this.activity = activity;
		this.context = activity;
	}

	/**
	 * Leaves activity null, so any click that navigates to another screen needs the other
	 * constructor.
	 */
	public MyPatientAdapter(Context context, List<PatientGroup> groups) {
		this.groups = groups;
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View rowView = null;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// A fresh row is inflated on every call, so checkbox state has to come from check and not
		// from the view.
		rowView = layoutInflater.inflate(R.layout.elv_my_patient_c, null);
		// 获取控件
		ImageView ivPatientPhoto = (ImageView) rowView
				.findViewById(R.id.ivUserPhoto);
		ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
		TextView tvPatientName = (TextView) rowView
				.findViewById(R.id.tvPatientName);
		TextView tvGroup = (TextView) rowView.findViewById(R.id.tvGroup);
		CheckBox cbAdd = (CheckBox) rowView.findViewById(R.id.cbAdd);
		CheckBox cbDel = (CheckBox) rowView.findViewById(R.id.cbDel);
		// 获取数据
		Patient p = groups.get(groupPosition).getPatients().get(childPosition);
		// 设置控件值
		tvPatientName.setText(p.getName());
		if (p.getPicUrl() != null) {
			String imageUrl = p.getPicUrl();
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					imageUrl, new ImageCallBackSrcImpl(ivPatientPhoto));
			if (cachedImage != null) {
				ivPatientPhoto.setImageDrawable(cachedImage);
			}
		}
		if (showAddCheck) {
			cbAdd.setVisibility(View.VISIBLE);
			// The listener is attached before setChecked, so restoring a saved state writes the
			// same value back into check; a patient with no entry keeps the layout's default check
			// state.
			cbAdd.setOnCheckedChangeListener(new MyCheckedChangeListener(p
					.getId()));
			if (check.get(p.getId()) != null) {
				cbAdd.setChecked(check.get(p.getId()));
			}
		}
		if (showDelCheck) {
			cbDel.setVisibility(View.VISIBLE);
			cbDel.setOnCheckedChangeListener(new MyCheckedChangeListener(p
					.getId()));
			if (check.get(p.getId()) != null) {
				cbDel.setChecked(check.get(p.getId()));
			}
		}
		if (showGroup) {
			tvGroup.setVisibility(View.VISIBLE);
			tvGroup.setOnClickListener(new MyOnClickListener(p));
		}
		// A non-numeric level makes Integer.valueOf throw NumberFormatException.
		int level = Integer.valueOf(p.getLevel());
		PublicActivity.setLevelId(ivLevel, level);
		return rowView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getPatients().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View rowView = null;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		rowView = layoutInflater.inflate(R.layout.elv_my_patient_g, null);
		PatientGroup pg = groups.get(groupPosition);
		// 获取控件
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		ImageView ivNext = (ImageView) rowView.findViewById(R.id.ivNext);
		ImageView ivAddP = (ImageView) rowView.findViewById(R.id.ivAddP);
		ImageView ivDelP = (ImageView) rowView.findViewById(R.id.ivDelP);
		LinearLayout llOper = (LinearLayout) rowView.findViewById(R.id.llOper);
		// 设置控件
		ivAddP.setOnClickListener(new MyAddOnClickListener(pg.getId()));
		ivDelP.setOnClickListener(new MyDelOnClickListener(pg.getId()));
		tvContent.setText(pg.getName());
		String type = pg.getType();
		// A null type or type "0" or "1" never shows the add/delete bar; other types show it only
		// while expanded, so type "2" collapsed hides it. When showADButton is false, the bar
		// keeps its layout default.
		if (showADButton && type != null && !type.equals("0")
				&& !type.equals("1")) {
			if (isExpanded) {
				llOper.setVisibility(View.VISIBLE);
			} else {
				llOper.setVisibility(View.GONE);
			}
		}
		if (isExpanded) {
			ivNext.setImageResource(R.drawable.elv_close);
		} else {
			ivNext.setImageResource(R.drawable.elv_open);
		}
		return rowView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns the live map, not a copy, so the caller sees later toggles and can clear it.
	 */
	public Map<String, Boolean> getCheck() {
		return check;
	}

	public void setShowAddCheck(boolean showAddCheck) {
		this.showAddCheck = showAddCheck;
	}

	public void setShowGroup(boolean showGroup) {
		this.showGroup = showGroup;
	}

	public void setShowADButton(boolean showADButton) {
		this.showADButton = showADButton;
	}

	public void setShowDelCheck(boolean showDelCheck) {
		this.showDelCheck = showDelCheck;
	}

	class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private String pID;

		public MyCheckedChangeListener(String pID) {
			this.pID = pID;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stores the latest state for this patient, overwriting any earlier value.
			check.put(pID, isChecked);
		}

	}

	class MyOnClickListener implements View.OnClickListener {
		private Patient p;

		public MyOnClickListener(Patient p) {
			this.p = p;
		}

		@Override
		public void onClick(View v) {
			toPatientGrouping(p);
		}
	}

	class MyAddOnClickListener implements View.OnClickListener {
		private String groupID;

		public MyAddOnClickListener(String groupID) {
			this.groupID = groupID;
		}

		@Override
		public void onClick(View v) {
			toAddPatient(groupID);
		}
	}

	class MyDelOnClickListener implements View.OnClickListener {
		private String groupID;

		public MyDelOnClickListener(String groupID) {
			this.groupID = groupID;
		}

		@Override
		public void onClick(View v) {
			toDelPatient(groupID);
		}
	}

	private void toPatientGrouping(Patient p) {
		Intent intent = new Intent();
		intent.putExtra("p", p);
		intent.setClass(activity, MyPatientGroupingActivity.class);
		// All three screens use request code 1, so the activity's onActivityResult cannot tell
		// them apart by request code.
		activity.startActivityForResult(intent, 1);
	}

	private void toAddPatient(String groupID) {
		Intent intent = new Intent();
		intent.putExtra("groupID", groupID);
		intent.setClass(activity, MyPatientAddActivity.class);
		activity.startActivityForResult(intent, 1);
	}

	private void toDelPatient(String groupID) {
		Intent intent = new Intent();
		intent.putExtra("groupID", groupID);
		intent.setClass(activity, MyPatientDelActivity.class);
		activity.startActivityForResult(intent, 1);
	}

}
