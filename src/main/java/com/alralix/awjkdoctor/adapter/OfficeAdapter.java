/*
 * Feeds a grid of illness entries from MyGlobal.arrayIll, building each cell once and caching it
 * by position.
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

import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Ill;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

public class OfficeAdapter extends BaseAdapter {
	private Ill ill;
	private Context context;
	// 设置缓存
	private SparseArray<View> rowViews = new SparseArray<View>();

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public OfficeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return MyGlobal.arrayIll.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the cached cell, or null for a position that has not been shown yet.
		return rowViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 从缓存中获得视图
		View rowView = rowViews.get(position);
		if (rowView == null) {
			// 导入布局
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			rowView = layoutInflater.inflate(R.layout.gv_content_ill, null);
			// 声明控件
			ImageView ivPic = (ImageView) rowView.findViewById(R.id.ivPic);
			TextView tvContent = (TextView) rowView
					.findViewById(R.id.tvContent);
			// 设置控件
			ill = MyGlobal.arrayIll.get(position);
			tvContent.setText(ill.getName());
			if (ill.getPic() != null) {
				String imageUrl = ill.getPic();
				Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
						imageUrl, new ImageCallBackImpl(ivPic));
				if (cachedImage != null) {
					ivPic.setImageDrawable(cachedImage);
				}
			}
			// 存入缓存中
			rowViews.put(position, rowView);
		}
		return rowView;
	}

}
