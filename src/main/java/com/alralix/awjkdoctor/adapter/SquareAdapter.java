/*
 * Lists the questions passed to the constructor, inflating a fresh lv_square row on every call,
 * with name, title, date, a level icon, a photo and a marker image. The list is kept by reference,
 * so changes the caller makes to it show after the list is redrawn.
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

import com.alralix.awjkdoctor.activity.PublicActivity;
import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.service.ImageCallBackSrcImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;

public class SquareAdapter extends BaseAdapter {
	private  Context context;
	private  ArrayList<Question> arrayQ = new ArrayList<Question>();

	public SquareAdapter(Context c, ArrayList<Question> a) {
		this.context = c;
		// Replaces the empty list from the field initializer; getCount and getView read the
		// caller's list directly.
		this.arrayQ = a;
	}

	@Override
	public int getCount() {
		return arrayQ.size();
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
		View rowView = LayoutInflater.from(context).inflate(R.layout.lv_square,
				null);

		ImageView ivUserPhoto = (ImageView) rowView
				.findViewById(R.id.ivUserPhoto);
		ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
		ImageView ivRed = (ImageView) rowView.findViewById(R.id.ivRed);
		TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
		Question q = arrayQ.get(position);

		tvName.setText(q.getUsername());
		tvContent.setText(q.getTitle());
		tvDate.setText(q.getDate());
		// The marker stays visible only when the red flag is exactly "2"; any other value hides
		// it.
		if(!q.getRedFlag().equals("2")){
			ivRed.setVisibility(View.GONE);
		}
		
		// The default photo is set first so the row shows it until an image from the loader is
		// set.
		ivUserPhoto.setImageResource(R.drawable.user_photo);
				
		int level = Integer.valueOf(q.getLevel());
		PublicActivity.setLevelId(ivLevel, level);
		
		if (q.getUserPhotoUrl() != null) {
			String imageUrl = q.getUserPhotoUrl();
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackSrcImpl(ivUserPhoto));
			
			if (cachedImage != null) {
				ivUserPhoto.setImageDrawable(cachedImage);
			}
		}
			
		return rowView;
	}
	
}
