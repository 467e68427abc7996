/*
 * Builds one list row per entry of MyGlobal.arrayPatient, showing name, sex, age, a photo fetched
 * through MyGlobal.asyncImageLoader and a level icon set by PublicActivity.setLevelId. Each row is
 * built on the first getView call for its position and stored in rowViews. Nothing in this class
 * clears that cache, so later calls return the stored row without reading the patient again.
 * convertView is ignored.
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
import com.alralix.awjkdoctor.entity.Patient;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

public class PatientAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows keyed by list position; getItem hands back these views, or null for a position not yet
	 * built.
	 */
	private SparseArray<View> rowViews = new SparseArray<View>();
	
	public PatientAdapter(Context c){
		context = c;
	}
	
	@Override
	public int getCount() {
		return MyGlobal.arrayPatient.size();
	}

	@Override
	public Object getItem(int position) {
		return rowViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = rowViews.get(position);
		
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.listview_content_patient, null);
			ImageView ivPatientPhoto = (ImageView) rowView
					.findViewById(R.id.ivUserPhoto);
			ImageView ivLevel=(ImageView) rowView.findViewById(R.id.ivLevel);
			TextView tvPatientNameC = (TextView) rowView
					.findViewById(R.id.tvPatientNameC);
			TextView tvPatientSexC = (TextView) rowView
					.findViewById(R.id.tvPatientSexC);
			TextView tvPatientAgeC = (TextView) rowView
					.findViewById(R.id.tvPatientAgeC);
			// The row is filled from arrayPatient only at build time, so the position must be a
			// valid index into the list at that moment.
			Patient p = MyGlobal.arrayPatient.get(position);
			tvPatientNameC.setText(p.getName());
			tvPatientSexC.setText(p.getSex());
			tvPatientAgeC.setText(p.getAge());
	
			// With a null URL no load is started and ivUserPhoto keeps the image it had when
			// inflated.
			if (p.getPicUrl() != null) {
				String imageUrl = p.getPicUrl();
				Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(
						imageUrl, new ImageCallBackImpl(ivPatientPhoto));
				if (cachedImage != null) {
					ivPatientPhoto.setImageDrawable(cachedImage);
				}
			}
			
			int level=Integer.valueOf(p.getLevel());
			PublicActivity.setLevelId(ivLevel, level);
			
			rowViews.put(position, rowView);
		}
		
		return rowView;
	}
}
