/*
 * Binds a list of Article objects to rows showing title, author and date. The list is kept by
 * reference, not copied, so getCount and getView always read its current contents.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Article;

import java.util.ArrayList;

/**
 * 文章列表适配器：标题、作者和日期
 */
public class ArticleAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Article> articles;

	public ArticleAdapter(Context context, ArrayList<Article> articles) {
		this.context = context;
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not used, so no text from
		// another position can carry over into this row.
		View rowView = LayoutInflater.from(context).inflate(R.layout.listview_content_article, null);
		Article article = articles.get(position);
		TextView tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
		TextView tvAuthorMsg = (TextView) rowView.findViewById(R.id.tvAuthorMsg);
		TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
		tvTitle.setText(article.getTitle());
		tvAuthorMsg.setText(article.getAuthor());
		tvDate.setText(article.getDate());
		return rowView;
	}
}
