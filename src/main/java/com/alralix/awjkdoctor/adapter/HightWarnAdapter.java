/*
 * Lists high-risk warning items. Each row shows the content, date, username and photo of the
 * ListViewItem at that position, with the photo loaded through the shared
 * MyGlobal.asyncImageLoader.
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
import com.alralix.awjkdoctor.entity.ListViewItem;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;

/**
 * 高危预警适配器
 */
public class HightWarnAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ListViewItem> array = new ArrayList<ListViewItem>();

	public HightWarnAdapter(Context context, ArrayList<ListViewItem> array) {
		this.context = context;
		// The list is kept by reference, so the owner must call notifyDataSetChanged after
		// changing it.
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.size();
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
		// A new lv_h_w row is inflated on each call and convertView is not reused, so a photo from
		// another position cannot remain on it.
		View rowView = LayoutInflater.from(context).inflate(R.layout.lv_h_w,
				null);
		ListViewItem lvi = array.get(position);

		ImageView ivUserPhoto = (ImageView) rowView
				.findViewById(R.id.ivUserPhoto);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
		TextView tvUsername = (TextView) rowView.findViewById(R.id.tvUsername);
		tvContent.setText(lvi.getContent());
		tvDate.setText(lvi.getDate());
		tvUsername.setText(lvi.getUsername());

		// Only a null URL skips loading; an empty URL still goes to the loader.
		if (null != lvi.getPicURL()) {
			String imageUrl = lvi.getPicURL();
			// A drawable returned at once is set directly. Otherwise the layout default stays and
			// ivUserPhoto is handed to ImageCallBackImpl.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					imageUrl, new ImageCallBackImpl(ivUserPhoto));
			if (cachedImage != null) {
				ivUserPhoto.setImageDrawable(cachedImage);
			}
		}

		return rowView;
	}

}
