/*
 * Lists questions from the list passed to the constructor, each row showing the asker's name and
 * photo. The photo is fetched through the shared MyGlobal.asyncImageLoader.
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
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;

/**
 * 首页 -> 所有问题 -> 展示问题的适配器
 */
public class FamilyDoctorMsgListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Question> qs = new ArrayList<Question>();

	public FamilyDoctorMsgListAdapter(Context context, ArrayList<Question> qs) {
		this.context = context;
		// The list is kept by reference, so getCount and getView read the caller's later edits to
		// it.
		this.qs = qs;
	}

	@Override
	public int getCount() {
		return qs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView.
		View rowView = LayoutInflater.from(context).inflate(
				R.layout.listview_content_msg_list, null);

		ImageView ivUserPhoto = (ImageView) rowView
				.findViewById(R.id.ivUserPhoto);
		TextView tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);

		Question q = qs.get(position);
		tvUserName.setText(q.getUsername());

		// Only a null URL skips the load. An empty string is still passed to the loader, unlike
		// the check in ExpertConstructAdapter.
		if (null != q.getUserPhotoUrl()) {
			String imageUrl = q.getUserPhotoUrl();
			// A drawable returned at once is shown now. On a null return the layout image stays,
			// and the ImageView is handed to ImageCallBackImpl.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					imageUrl, new ImageCallBackImpl(ivUserPhoto));
			if (cachedImage != null) {
				ivUserPhoto.setImageDrawable(cachedImage);
			}
		}

		return rowView;
	}
}
