/*
 * Builds one list row per question in the shared MyGlobal.arrayVideoQuestion list: a header with
 * name, date, avatar and level, then one inflated block per content item. Each row is built once
 * and kept in rowViews by position, and later calls return that same view while ignoring
 * convertView, so a position keeps what it was first built with. Images come from
 * MyGlobal.asyncImageLoader and are shown at once when it returns a drawable, or set later through
 * ImageCallBackImpl. Tapping a picture hands its URL to the PublicActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.PublicActivity;
import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.entity.QuestionContent;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

public class VideoQuestionAdapter extends BaseAdapter {
	private Context context;
	private PublicActivity pa;
	private Question q;
	/**
	 * Built rows keyed by list position; filled only in getView.
	 */
	private SparseArray<View> rowViews = new SparseArray<View>();

	public VideoQuestionAdapter(Context context,PublicActivity pa) {
		this.context = context;
		this.pa = pa;
	}

	@Override
	public int getCount() {
		return MyGlobal.arrayVideoQuestion.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the cached row view for the position, or null if getView has not built it yet,
		// rather than the Question.
		return rowViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = rowViews.get(position);
		if (rowView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			rowView = layoutInflater.inflate(
					R.layout.listview_content_question_particular, null);
			// 得到rowView中组件的引用
			ImageView ivUserPhoto = (ImageView) rowView
					.findViewById(R.id.ivUserPhoto);
			ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
			TextView tvUserName = (TextView) rowView
					.findViewById(R.id.tvUserName);
			TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
			LinearLayout llContent = (LinearLayout) rowView
					.findViewById(R.id.llContent);
			q = MyGlobal.arrayVideoQuestion.get(position);
			// 给rowView中组件设值
			tvUserName.setText(q.getUsername());
			tvDate.setText(q.getDate());
			// The placeholder stays as background; a cached avatar is drawn over it as the image,
			// while a late load through the callback replaces the background instead.
			ivUserPhoto.setBackgroundResource(R.drawable.user_photo);
			// 加载用户头像图片
			if (q.getUserPhotoUrl() != null) {
				String imageUrl = q.getUserPhotoUrl();
				Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
						imageUrl, new ImageCallBackImpl(ivUserPhoto));
				if (cachedImage != null) {
					ivUserPhoto.setImageDrawable(cachedImage);
				}
			}
			// 设置会员等级
			int level = Integer.valueOf(q.getLevel());
			PublicActivity.setLevelId(ivLevel, level);
			// 加入该节点中的内容
			for (int i = 0; i < q.getContents().size(); i++) {
				// The text layout is inflated first for every item; types 2 to 4 replace it, and
				// any other type adds it with its text unset.
				View v = layoutInflater.inflate(R.layout.lv_q_text, null);
				QuestionContent c = q.getContents().get(i);
				switch (Integer.valueOf(c.getDataType())) {
				case 1:// 文本
					TextView tvText = (TextView) v.findViewById(R.id.tvText);
					tvText.setText(c.getContent());
					break;
				case 2:// 图片
					v = layoutInflater.inflate(R.layout.lv_q_pictrue, null);
					final ImageView ivPicture = (ImageView) v
							.findViewById(R.id.ivPicture);
					if (c.getContent() != null) {
						String picUrl = c.getContent();
						ivPicture.setOnClickListener(new MyOnClick(picUrl));

						Drawable cachedImage = MyGlobal.asyncImageLoader
								.loadDrawable(picUrl, new ImageCallBackImpl(
										ivPicture));
						if (cachedImage != null) {
							// Clears the placeholder background so only the loaded picture shows.
							ivPicture.setBackgroundDrawable(null);
							ivPicture.setImageDrawable(cachedImage);
						}

					}
					break;
				case 3:// 音频
					v = layoutInflater.inflate(R.layout.lv_q_voice, null);
					break;
				case 4:// 视频
					v = layoutInflater.inflate(R.layout.lv_q_video, null);
					break;
				}

				// rowView中添加内容
				llContent.addView(v);

			}
			rowViews.put(position, rowView);

			return rowView;
		} else {
			return rowView;
		}
	}
	

	private class MyOnClick implements View.OnClickListener {
		private String picUrl;

		public MyOnClick(String picUrl) {
			this.picUrl = picUrl;
		}

		@Override
		public void onClick(View v) {
			// Opens the picture only once the loader holds a drawable for the URL; a tap before
			// the load finishes does nothing.
			if (MyGlobal.asyncImageLoader.getOldDrawable(picUrl) != null) {
				pa.showPic(true, picUrl);
			}
		}

	}

}
