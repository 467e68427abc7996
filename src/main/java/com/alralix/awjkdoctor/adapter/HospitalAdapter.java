/*
 * Lists the hospitals in the shared MyGlobal.arrayHospital, each row showing the hospital's name
 * followed by its doctor count in parentheses. No list is kept here, and every call reads the
 * shared list. Whoever fills that list must do so before the list view asks for rows.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Hospital;
import com.alralix.awjkdoctor.tools.MyGlobal;

/**
 * 医院列表适配器：MyGlobal.arrayHospital的医院名称和医生人数
 */
public class HospitalAdapter extends BaseAdapter {
	private Context context;

	public HospitalAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return MyGlobal.arrayHospital.size();
	}

	@Override
	public Object getItem(int position) {
		return MyGlobal.arrayHospital.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = LayoutInflater.from(context).inflate(R.layout.listview_content_hospital, null);
		Hospital hospital = MyGlobal.arrayHospital.get(position);
		TextView tvHospitalName = (TextView) rowView.findViewById(R.id.tvHospitalName);
		// For name "A" and doctorNumber "12" the row reads "A(12)"; a null field is printed as
		// "null" by string concatenation.
		tvHospitalName.setText(hospital.getName() + "(" + hospital.getDoctorNumber() + ")");
		return rowView;
	}
}
