/*
 * Lists entries of MyGlobal.arrayVideo with the poster's name, time, photo and level icon. Each
 * row is built on its first getView call and kept in rowViews, which this class never clears. A
 * position therefore keeps the view built from the entry it held at that time, and convertView is
 * ignored.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.PublicActivity;
import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Video;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

public class VideoListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Built rows by position, also returned by getItem; a position never built yields null.
	 */
	private SparseArray<View> rowViews = new SparseArray<View>();
	
	public VideoListAdapter(Context c){
		context = c;
	}
	
	@Override
	public int getCount() {
		return MyGlobal.arrayVideo.size();
	}

	@Override
	public Object getItem(int position) {
		return rowViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = rowViews.get(position);
		
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.listview_content_video, null);
			ImageView ivPatientPhoto = (ImageView) rowView
					.findViewById(R.id.ivUserPhoto);
			ImageView ivLevel=(ImageView) rowView.findViewById(R.id.ivLevel);
			TextView tvPatientNameContent = (TextView) rowView
					.findViewById(R.id.tvPatientNameContent);
			TextView tvTime = (TextView) rowView
					.findViewById(R.id.tvTime);
			Video v = MyGlobal.arrayVideo.get(position);
			tvPatientNameContent.setText(v.getUserName());
			tvTime.setText(v.getTime());
	
			if (v.getUserPhoto() != null) {
				String imageUrl = v.getUserPhoto();
				Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
						imageUrl, new ImageCallBackImpl(ivPatientPhoto));
				if (cachedImage != null) {
					// The background is dropped before the image is set so it does not show behind
					// the photo.
					ivPatientPhoto.setBackgroundDrawable(null);
					ivPatientPhoto.setImageDrawable(cachedImage);
				}
			}
			
			// The level is converted to an int and given to PublicActivity.setLevelId together
			// with ivLevel.
			int level=Integer.valueOf(v.getLevel());
			PublicActivity.setLevelId(ivLevel, level);
			
			rowViews.put(position, rowView);
		}
		
		return rowView;
	}
}
