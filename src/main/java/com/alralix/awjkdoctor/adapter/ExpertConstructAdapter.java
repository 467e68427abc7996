/*
 * Shows a list of ExpertConstruct items, one row per entry of the list given to the constructor.
 * Each row has a title and an optional picture loaded through the shared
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
import com.alralix.awjkdoctor.entity.ExpertConstruct;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;

/**
 * 专家团队适配器
 */
public class ExpertConstructAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExpertConstruct> ecs = new ArrayList<ExpertConstruct>();

	public ExpertConstructAdapter(Context context,
			ArrayList<ExpertConstruct> ecs) {
		this.context = context;
		// The list is kept by reference, so changes the owner makes to it appear after
		// notifyDataSetChanged.
		this.ecs = ecs;
	}

	@Override
	public int getCount() {
		return ecs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so no row data can be fetched through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never used, so no row state
		// carries over between positions.
		View rowView = LayoutInflater.from(context).inflate(
				R.layout.listview_content_public, null);
		ExpertConstruct ec = ecs.get(position);
		ImageView ivPic = (ImageView) rowView.findViewById(R.id.ivPic);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		// 如果有要显示的图像，异步加载
		String picURL = ec.getPicURL();
		// A null URL and an empty URL both skip loading and keep the layout's default image.
		if (picURL != null && picURL.length() > 0) {
			// loadDrawable returns a drawable at once when it has one. On a null return the
			// default image stays, and ivPic is handed to ImageCallBackImpl for the loader.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					picURL, new ImageCallBackImpl(ivPic));
			if (cachedImage != null) {
				ivPic.setImageDrawable(cachedImage);
			}
		}
		tvContent.setText(ec.getTitle());
		return rowView;
	}

}
