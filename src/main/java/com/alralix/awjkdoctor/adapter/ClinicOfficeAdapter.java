/*
 * Binds a list of Office entries to single-text rows showing each office's name. The list passed
 * in is kept by reference, so getCount and getView reflect its current contents, and positions
 * double as item ids.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Office;

import java.util.ArrayList;

/**
 * 文章分类（科室）列表适配器
 */
public class ClinicOfficeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Office> offices;

	public ClinicOfficeAdapter(Context context, ArrayList<Office> offices) {
		this.context = context;
		this.offices = offices;
	}

	@Override
	public int getCount() {
		return offices.size();
	}

	@Override
	public Object getItem(int position) {
		return offices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row is inflated anew, ignoring convertView.
		View rowView = LayoutInflater.from(context).inflate(R.layout.listview_content_office, null);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		// A null office name shows as an empty row, since TextView treats null as empty text.
		tvContent.setText(offices.get(position).getName());
		return rowView;
	}
}
