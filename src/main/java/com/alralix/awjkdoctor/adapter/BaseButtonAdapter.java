/*
 * Supplies grid cells for the entries in MyGlobal.arrayBaseMenu. Each cell is built once and
 * cached by position in rowViews, so later calls return the same view. A cell shows the entry's
 * name and a picture loaded through the shared async image loader, and the entry with id "more"
 * also gets a fixed background.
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
import com.alralix.awjkdoctor.entity.BaseMenu;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

public class BaseButtonAdapter extends BaseAdapter {
    private SparseArray<View> rowViews = new SparseArray<View>();
    private Context context;

    public BaseButtonAdapter(Context context) {
	this.context = context;
    }

    @Override
    public int getCount() {
	// The count comes from the global menu list, but cells are cached here, so a cell already
	// built keeps its old contents for its position.
	return MyGlobal.arrayBaseMenu.size();
    }

    @Override
    public Object getItem(int position) {
	// Returns the cached view, not the BaseMenu, and gives null for a position getView has not
	// built yet.
	return rowViews.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// convertView is ignored; the rowViews cache alone decides reuse.
	View rowView = rowViews.get(position);
	if (rowView == null) {
	    LayoutInflater layoutInflater = LayoutInflater.from(context);
	    rowView = layoutInflater.inflate(R.layout.gv_content_button, null);

	    BaseMenu bm = MyGlobal.arrayBaseMenu.get(position);
	    TextView tvBaseMenuName = (TextView) rowView.findViewById(R.id.tvBaseMenuName);
	    ImageView ivPic = (ImageView) rowView.findViewById(R.id.ivPic);
	    tvBaseMenuName.setText(bm.getName());
	    if (bm.getPicURL() != null) {
		String imageUrl = bm.getPicURL();
		// A non-null result is applied at once; otherwise the picture is left to the
		// ImageCallBackImpl bound to ivPic.
		Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivPic));
		if (cachedImage != null) {
		    ivPic.setImageDrawable(cachedImage);
		}
	    }

	    // The id is compared directly, so a menu entry with a null id would throw
	    // NullPointerException here.
	    if (bm.getId().equals("more")) {
		ivPic.setBackgroundResource(R.drawable.ds_more);
	    }

	    rowViews.put(position, rowView);
	}
	return rowView;
    }
}
