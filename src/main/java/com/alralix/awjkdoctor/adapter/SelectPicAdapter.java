/*
 * Backs a grid of pictures chosen for upload, taken from MyGlobal.arrayUploadFile. An entry
 * flagged as the add slot shows only the add icon. Other entries show their local bitmap, or, if
 * they have none, an image loaded from MyGlobal.getMyPicUrl plus the entry's server URL, and they
 * carry a delete button. Deleting removes the entry, records its server ID in deletePhotoID and
 * redraws the grid.
 */
package com.alralix.awjkdoctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

public class SelectPicAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Server IDs of deleted pictures joined by "|". For example, deleting entries with IDs "7"
	 * then "9" gives "7|9"; entries with no server ID add nothing.
	 */
	private String deletePhotoID = "";
	
	public String getDeletePhotoID() {
		return deletePhotoID;
	}

	public SelectPicAdapter(Context c) {
		context = c;
	}

	@Override
	public int getCount() {
		return MyGlobal.arrayUploadFile.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so a redraw after a delete rebinds every position
		// and its listener.
		View rowView = LayoutInflater.from(context).inflate(
				R.layout.gv_content_select_pic, null);
		MyUpload mu = MyGlobal.arrayUploadFile.get(position);
		ImageView ivSelectPic = (ImageView) rowView
				.findViewById(R.id.ivSelectPic);
		ImageView ivAdd = (ImageView) rowView.findViewById(R.id.ivAdd);
		ImageView ivDel = (ImageView) rowView.findViewById(R.id.ivDel);

		if (mu.isAddPic()) {
			ivSelectPic.setVisibility(View.GONE);
			ivDel.setVisibility(View.GONE);
			ivAdd.setVisibility(View.VISIBLE);
		} else {
			
			if (mu.getBmp() == null) {
				String url = MyGlobal.getMyPicUrl + mu.getServerURL();
				asyncImageView(url, ivSelectPic);
			} else {
				ivSelectPic.setImageBitmap(mu.getBmp());
			}
				
			ivDel.setOnClickListener(new MyOnClick(position));
		}

		return rowView;
	}

	private void asyncImageView(String url,ImageView iv){
		if (url != null) {
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
					url, new ImageCallBackImpl(iv));
			if (cachedImage != null) {
				iv.setImageDrawable(cachedImage);
			}
		}
	}
	
	private class MyOnClick implements View.OnClickListener {
		private int position;

		public MyOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			MyUpload mu = MyGlobal.arrayUploadFile.get(position);
			if (mu.getServerID() != null) {
				if (deletePhotoID.length() > 0)
					deletePhotoID += "|" + mu.getServerID();
				else
					deletePhotoID = mu.getServerID();
			}
			// Removal shifts later entries down by one; the notifyDataSetChanged call rebuilds the
			// rows so each delete listener holds its new index.
			MyGlobal.arrayUploadFile.remove(position);
			SelectPicAdapter.this.notifyDataSetChanged();
		}

	}
}
