/*
 * Binds Doctor entries to rows showing the doctor's name and photo. Photos go through the shared
 * MyGlobal.asyncImageLoader. An image it returns at once is set directly; otherwise the row's
 * ImageView is handed to an ImageCallBackImpl given to the loader. The doctor list is held by
 * reference and item ids are positions.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Doctor;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;

/**
 * 医生消息列表适配器：医生姓名和头像
 */
public class DoctorMsgListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Doctor> doctors;

	public DoctorMsgListAdapter(Context context, ArrayList<Doctor> doctors) {
		this.context = context;
		this.doctors = doctors;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fresh inflation keeps the layout's own image in place for doctors without a photo URL,
		// so no picture from another doctor can remain in the row.
		View rowView = LayoutInflater.from(context).inflate(R.layout.listview_content_doctor_msg, null);
		Doctor doctor = doctors.get(position);
		ImageView ivDoctorPhoto = (ImageView) rowView.findViewById(R.id.ivDoctorPhoto);
		TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
		tvName.setText(doctor.getName());
		// 有头像地址时异步加载，否则显示默认头像
		if (doctor.getPhotoUrl() != null && doctor.getPhotoUrl().length() > 0) {
			// A non-null return is an image ready now and is set below; null leaves the view to
			// the callback built here.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(doctor.getPhotoUrl(), new ImageCallBackImpl(ivDoctorPhoto));
			if (cachedImage != null) {
				ivDoctorPhoto.setImageDrawable(cachedImage);
			}
		}
		return rowView;
	}
}
