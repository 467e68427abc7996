/*
 * Turns a list of WaitJob entries into list rows, each a single TextView showing the entry's name
 * with its task count in brackets, rendered from HTML.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.WaitJob;

import java.util.ArrayList;

public class WaitJobAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by the constructor's list, which is kept by reference, so later changes to it show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<WaitJob> arrayWaitJob=new ArrayList<WaitJob>();
	public WaitJobAdapter(Context context,ArrayList<WaitJob> arrayWaitJob){
		this.context=context;
		this.arrayWaitJob=arrayWaitJob;
	}
	@Override
	public int getCount() {
		return arrayWaitJob.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers get null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View rowView = layoutInflater.inflate(
				R.layout.listview_content_wait_job, null);
		WaitJob wj=arrayWaitJob.get(position);
		TextView tvContent=(TextView)rowView.findViewById(R.id.tvContent);
		String tvStr="";
		// Only tasks of exactly "0" stays plain. Any other value, "" included, is wrapped in a
		// colour tag: name "A" with tasks "3" gives A(<font color=#E61A6B>3</font>). The name is
		// escaped, so it shows as given.
		if(wj.getTasks().equals("0")){
			tvStr=TextUtils.htmlEncode(wj.getgName())+
					"("+wj.getTasks()+")";	
		}else{
			tvStr=TextUtils.htmlEncode(wj.getgName())+"("+"<font color=" + 
					"#E61A6B"+ ">"+ wj.getTasks() + "</font>"+")";
		}
		
		// Html.fromHtml turns the font tag into a coloured span and the escaped name back into its
		// plain characters.
		tvContent.setText(Html.fromHtml(tvStr));
		return rowView;
	}

}
