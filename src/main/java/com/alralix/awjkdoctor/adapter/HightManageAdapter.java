/*
 * Binds ListViewItem entries to rows showing the item's content text and picture. Pictures are
 * requested from the shared MyGlobal.asyncImageLoader with an ImageCallBackImpl tied to the row's
 * ImageView, and a drawable returned right away is set at once. Items come from a list kept by
 * reference, and each position is also its id.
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
 * 高血压管理列表适配器：内容和图片
 */
public class HightManageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ListViewItem> items;

	public HightManageAdapter(Context context, ArrayList<ListViewItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = LayoutInflater.from(context).inflate(R.layout.listview_content_public, null);
		ListViewItem item = items.get(position);
		ImageView ivPic = (ImageView) rowView.findViewById(R.id.ivPic);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		tvContent.setText(item.getContent());
		// A null or empty picURL skips loading, so the freshly inflated row keeps the layout's own
		// image.
		String picURL = item.getPicURL();
		if (picURL != null && picURL.length() > 0) {
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(picURL, new ImageCallBackImpl(ivPic));
			// Non-null means the image is ready now; null leaves it to the callback path.
			if (cachedImage != null) {
				ivPic.setImageDrawable(cachedImage);
			}
		}
		return rowView;
	}
}
