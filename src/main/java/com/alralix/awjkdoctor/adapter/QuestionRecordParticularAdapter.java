/*
 * Shows the posts of one question thread from MyGlobal.arrayQuestionParticular, each row holding
 * the poster's name, date, photo, level icon and a vertical run of content blocks. getView builds
 * a row once per position and keeps it in rowViews. Each block is inflated from a layout chosen by
 * the block's data type and appended to llContent in list order. Picture blocks get a click
 * listener that passes the full picture URL to the PublicActivity given to the constructor.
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

public class QuestionRecordParticularAdapter extends BaseAdapter {
	private Context context;
	private Question q;
	private SparseArray<View> rowViews = new SparseArray<View>();
	/**
	 * Prefix joined in front of each picture block's content to form its URL.
	 */
	private String picURL;
	private PublicActivity pa;

	public QuestionRecordParticularAdapter(Context c, String url,
			PublicActivity pa) {
		context = c;
		this.picURL = url;
		this.pa = pa;
	}

	@Override
	public int getCount() {
		return MyGlobal.arrayQuestionParticular.size();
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
			rowView = inflater.inflate(R.layout.listview_content_question_particular,
					null);

			ImageView ivUserPhoto = (ImageView) rowView
					.findViewById(R.id.ivUserPhoto);
			ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
			TextView tvUserName = (TextView) rowView
					.findViewById(R.id.tvUserName);
			TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);

			LinearLayout llContent = (LinearLayout) rowView
					.findViewById(R.id.llContent);

			q = MyGlobal.arrayQuestionParticular.get(position);

			tvUserName.setText(q.getUsername());
			tvDate.setText(q.getDate());
			// Set before loading so the photo view shows this background until an image is set.
			ivUserPhoto.setBackgroundResource(R.drawable.user_photo);
			
			if (q.getUserPhotoUrl() != null) {
				String imageUrl=q.getUserPhotoUrl();
				Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivUserPhoto));
				if(cachedImage!=null){
					ivUserPhoto.setImageDrawable(cachedImage);
				}
			}
			int level = Integer.valueOf(q.getLevel());
			PublicActivity.setLevelId(ivLevel, level);

			// Blocks are appended in the order of q.getContents(); a data type outside 1 to 4
			// still adds the unfilled lv_q_text view.
			for (int i = 0; i < q.getContents().size(); i++) {
				View view = inflater.inflate(R.layout.lv_q_text, null);
				QuestionContent qc = q.getContents().get(i);
				switch (Integer.valueOf(qc.getDataType())) {
				case 1:
					TextView tvText = (TextView) view.findViewById(R.id.tvText);
					tvText.setText(qc.getContent());
					break;
				case 2:
					// The text view inflated at the top of the loop is replaced, so only this
					// picture layout is added for the block.
					view = inflater.inflate(R.layout.lv_q_pictrue, null);
					ImageView ivPicture = (ImageView) view
							.findViewById(R.id.ivPicture);
					
					if (qc.getContent() != null) {
						// For example, picURL "pics/" and content "a.jpg" give "pics/a.jpg", which
						// is used both as the click target and as the load key.
						String imageUrl=picURL+qc.getContent();
						ivPicture.setOnClickListener(new MyOnClick(imageUrl));
						Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivPicture));
						
						if(cachedImage!=null){
							// The background is cleared first so it does not show behind the
							// loaded picture.
							ivPicture.setBackgroundDrawable(null);
							ivPicture.setImageDrawable(cachedImage);
						}
					}

					break;
				case 3:
					view = inflater.inflate(R.layout.lv_q_voice, null);
					break;
				case 4:
					view = inflater.inflate(R.layout.lv_q_video, null);
					break;
				}
				llContent.addView(view);
			}
			rowViews.put(position, rowView);
			return rowView;
		}

		return rowView;
	}

	private class MyOnClick implements View.OnClickListener {
		private String picUrl;
		
		public MyOnClick(String picUrl) {
			this.picUrl = picUrl;
		}
		
		@Override
		public void onClick(View v) {
			// The picture viewer opens only when getOldDrawable returns non-null for this URL;
			// otherwise the tap does nothing.
			if(MyGlobal.asyncImageLoader.getOldDrawable(picUrl)!=null){
				pa.showPic(true,picUrl);
			}
		}

	}
}
