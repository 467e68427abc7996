/*
 * Lists questions from the shared MyGlobal.arrayQuestion list rather than from a constructor
 * argument, so every screen using this adapter shows the same data. Each row is built once and
 * cached by position in rowViews, and getView returns the cached view after that.
 * notifyDataSetChanged clears the cache so rows are rebuilt.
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
 * 首页->未解决问题
 * 首页->未回复问题
 * 首页->所有问题
 */
public class MsgListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the question of the most recently built row and is read only inside getView.
	 */
	private Question q;

	// 保存用户已显示view
	private SparseArray<View> rowViews = new SparseArray<View>();


	public MsgListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The size comes from the global list. Any change to that list needs a
		// notifyDataSetChanged call, or the cached rows go stale.
		return MyGlobal.arrayQuestion.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the cached row view, or null for a position not yet built or after the cache is
		// cleared.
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
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 判断是否已经生成过这个view，如果有，直接返回，如没有，就输出
		View rowView = rowViews.get(position);
		// convertView is ignored; a cache miss is the only case that inflates a row.
		if (null == rowView) {
			rowView = LayoutInflater.from(context).inflate(
					R.layout.listview_content_msg_list, null);

			ImageView ivUserPhoto = (ImageView) rowView
					.findViewById(R.id.ivUserPhoto);
			ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
			TextView tvUserName = (TextView) rowView
					.findViewById(R.id.tvUserName);

			q = MyGlobal.arrayQuestion.get(position);
			tvUserName.setText(q.getUsername());

			if (null != q.getUserPhotoUrl()) {
				String imageUrl = q.getUserPhotoUrl();
				Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
						imageUrl, new ImageCallBackImpl(ivUserPhoto));
				if (cachedImage != null) {
					ivUserPhoto.setImageDrawable(cachedImage);
				}
			}

			// 输出星级图标
			int level = Integer.valueOf(q.getLevel());
			// level comes from Integer.valueOf on q.getLevel(), which throws NumberFormatException
			// unless the string is a whole number. For example, "3" gives 3 for setLevelId and
			// ivLevel.
			PublicActivity.setLevelId(ivLevel, level);

			// 结束生成view，输出至rowViews进行保存
			rowViews.put(position, rowView);
		}
		return rowView;
	}
}
