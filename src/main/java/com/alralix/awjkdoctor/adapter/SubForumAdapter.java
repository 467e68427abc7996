/*
 * Shows each SubForum in the list given to the constructor as a newly inflated row with its name
 * and a picture loaded through MyGlobal.asyncImageLoader. The list is read by reference, and
 * getItem gives no item.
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
import com.alralix.awjkdoctor.entity.SubForum;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;

public class SubForumAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SubForum> sf = new ArrayList<SubForum>();

	public SubForumAdapter(Context c, ArrayList<SubForum> s) {
		context = c;
		sf = s;
	}

	@Override
	public int getCount() {
		return sf.size();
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
		View rowView = LayoutInflater.from(context).inflate(
				R.layout.listview_content_public, null);
		SubForum s = sf.get(position);

		ImageView ivPic = (ImageView) rowView
				.findViewById(R.id.ivPic);
		TextView tvContent = (TextView) rowView
				.findViewById(R.id.tvContent);

		// A null picture URL skips loading and leaves ivPic as inflated. A non-null cache hit is
		// shown at once; in other cases the loader is given the ImageCallBackImpl bound to ivPic.
		if (s.getPicURL() != null) {
			String imageUrl = s.getPicURL();
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					imageUrl, new ImageCallBackImpl(ivPic));
			if (cachedImage != null) {
				ivPic.setImageDrawable(cachedImage);
			}
		}
		tvContent.setText(s.getName());

		return rowView;
	}
}
