/*
 * Lists forum questions from the list given to the constructor. Each row shows the username, title
 * and date of the Question at that position.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Question;

import java.util.ArrayList;

/**
 * 论坛列表适配器
 */
public class ForumListAdapter extends BaseAdapter {

	private ArrayList<Question> arrayQ = new ArrayList<Question>();
	private Context context;

	public ForumListAdapter(Context context, ArrayList<Question> arrayQ) {
		this.context = context;
		this.arrayQ = arrayQ;
	}

	@Override
	public int getCount() {
		// The row count follows the list's current size, so a null list throws here.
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
		// A new row is inflated for each call and convertView is unused. These rows have no image,
		// so no async loading is involved.
		View rowView = LayoutInflater.from(context).inflate(
				R.layout.listview_content_forum_q, null);
		TextView tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
		Question q = arrayQ.get(position);
		tvUserName.setText(q.getUsername());
		tvContent.setText(q.getTitle());
		// getDate is shown as returned, with no formatting.
		tvDate.setText(q.getDate());
		return rowView;
	}

}
