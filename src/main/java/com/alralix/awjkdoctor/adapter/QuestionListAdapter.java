/*
 * Feeds a list of questions from MyGlobal.arrayQuestion, each row showing the asker's name, the
 * category name, the title, the date, a photo and a level icon. getView binds a row the first time
 * it is requested. notifyDataSetChanged empties the row cache before the list asks for rows again,
 * so callers must change arrayQuestion and then call notifyDataSetChanged for the new data to
 * appear.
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
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

/**
 * Rows for MyGlobal.arrayQuestion, built once per position and kept in rowViews until the data
 * changes. convertView is ignored.
 */
public class QuestionListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the question of the row built most recently; it is overwritten on each new build and
	 * read only inside getView.
	 */
	private Question q;
	private SparseArray<View> rowViews = new SparseArray<View>();

	public QuestionListAdapter(Context c) {
		context = c;
	}

	@Override
	public int getCount() {
		return MyGlobal.arrayQuestion.size();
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
	public void notifyDataSetChanged() {
		// 数据变了，已生成的view不再对应其位置
		rowViews.clear();
		// The cache is cleared before the superclass notifies observers, so any row requested in
		// response misses the cache and is rebuilt.
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A cached row is returned as built until notifyDataSetChanged drops the cache.
		View rowView = rowViews.get(position);
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(
					R.layout.listview_content_question, null);

			ImageView ivUserPhoto = (ImageView) rowView
					.findViewById(R.id.ivUserPhoto);
			ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
			TextView tvUserName = (TextView) rowView
					.findViewById(R.id.tvUserName);
			TextView tvQContent = (TextView) rowView
					.findViewById(R.id.tvQContent);
			TextView tvContent = (TextView) rowView
					.findViewById(R.id.tvContent);
			TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);

			q = MyGlobal.arrayQuestion.get(position);
			
			tvUserName.setText(q.getUsername());
			tvQContent.setText(q.getCategoryCodeName());
			tvContent.setText(q.getTitle());
			tvDate.setText(q.getDate());

			if (q.getUserPhotoUrl() != null) {
				String imageUrl=q.getUserPhotoUrl();
				// A non-null result is a ready image and is set at once; otherwise the
				// ImageCallBackImpl bound to ivUserPhoto is what the loader is given to use.
				Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivUserPhoto));
				if(cachedImage!=null){
					ivUserPhoto.setImageDrawable(cachedImage);
				}
			}

			int level = Integer.valueOf(q.getLevel());
			PublicActivity.setLevelId(ivLevel, level);

			rowViews.put(position, rowView);
		}

		return rowView;
	}

	

}
