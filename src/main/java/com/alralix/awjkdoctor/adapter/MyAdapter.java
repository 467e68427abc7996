/*
 * Renders the rows of a personal menu from a list of maps, each giving an operType, an icon
 * resource under iv and a label under tv. Every row inflates the same layout, and operType decides
 * whether the bottom area is shown and whether the row is drawn in the logout style.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.MyActivity;
import com.alralix.awjkdoctor.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的的适配器
 */
public class MyAdapter extends BaseAdapter {
	/**
	 * Each map must hold Integers under operType and iv and a String under tv; a missing operType
	 * throws NullPointerException when it is unboxed to int.
	 */
	private ArrayList<HashMap<String, Object>> myOper = new ArrayList<HashMap<String, Object>>();
	private Context context;

	/**
	 * 构造函数
	 * @param context
	 */
	public MyAdapter(Context context, ArrayList<HashMap<String, Object>> myOper) {
		this.context = context;
		this.myOper = myOper;
	}

	@Override
	public int getCount() {
		return myOper.size();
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
		View rowView;
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		rowView = layoutInflater.inflate(R.layout.listview_content_my, null);
		// 获取控件
		RelativeLayout rlOper = (RelativeLayout) rowView
				.findViewById(R.id.rlOper);
		RelativeLayout rlLogout = (RelativeLayout) rowView
				.findViewById(R.id.rlLogout);
		RelativeLayout rlBottom = (RelativeLayout) rowView
				.findViewById(R.id.rlBottom);
		ImageView ivPic = (ImageView) rowView.findViewById(R.id.ivPic);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		ImageView ivPicLogout = (ImageView) rowView.findViewById(R.id.ivPicLogout);
		TextView tvContentLogout = (TextView) rowView.findViewById(R.id.tvContentLogout);
		// 设置控件数据
		HashMap<String, Object> oper = myOper.get(position);
		int operType = (Integer) oper.get("operType");
		ivPic.setBackgroundResource((Integer) oper.get("iv"));
		tvContent.setText((String) oper.get("tv"));
		// The message, collection, settings and logout rows show the bottom divider area.
		if (operType == MyActivity.OPER_MSG || operType == MyActivity.OPER_COLLECTION
				|| operType == MyActivity.OPER_SET || operType == MyActivity.OPER_LOGOUT) {
			// Rows of any other type keep the layout's default visibility for rlBottom.
			rlBottom.setVisibility(View.VISIBLE);
		}
		// The logout row is drawn with the same icon and text in a separate layout, and the
		// normal row is hidden.
		if (operType == MyActivity.OPER_LOGOUT) {
			ivPicLogout.setBackgroundResource((Integer) oper.get("iv"));
			tvContentLogout.setText((String) oper.get("tv"));
			rlOper.setVisibility(View.GONE);
			rlLogout.setVisibility(View.VISIBLE);
		}
		return rowView;
	}

}
