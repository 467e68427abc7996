/*
 * Builds one row for each Question in the list passed in, inflating a new view on every call. Each
 * row shows the user's name, the question title, a red marker, a level icon and the user's photo.
 * The list is held by reference, so the caller's changes appear once the caller notifies this
 * adapter.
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

import com.alralix.awjkdoctor.activity.PublicActivity;
import com.alralix.awjkdoctor.activity.R;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.service.ImageCallBackSrcImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;

public class ChatMyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Question> arrayQuestion = new ArrayList<Question>();
    /**
     * Holds only the question from the most recent getView call; it is scratch state, not stored
     * per row.
     */
    private Question q;

    public ChatMyAdapter(Context context, ArrayList<Question> arrayQuestion) {
        this.context = context;
        this.arrayQuestion = arrayQuestion;
    }

    @Override
    public int getCount() {
        return arrayQuestion.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and ignores convertView, so no view is recycled.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rowView = layoutInflater.inflate(R.layout.lv_chat_my, null);
        ImageView ivUserPhoto = (ImageView) rowView.findViewById(R.id.ivUserPhoto);
        ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);
        ImageView ivRed = (ImageView) rowView.findViewById(R.id.ivRed);
        TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
        TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);

        q = arrayQuestion.get(position);
        tvName.setText(q.getUsername());
        tvContent.setText(q.getTitle());

        // The red marker is visible unless redFlag is exactly "2"; a null flag would throw here.
        if (q.getRedFlag().equals("2")) {
            ivRed.setVisibility(View.GONE);
        }

        // The default photo is set first, so the row shows it until a loaded image replaces it.
        ivUserPhoto.setImageResource(R.drawable.user_photo);
        // The level arrives as text: "3" becomes 3 and is passed to setLevelId, which picks the
        // icon. Non-numeric text throws NumberFormatException.
        int level = Integer.valueOf(q.getLevel());
        PublicActivity.setLevelId(ivLevel, level);
        if (q.getUserPhotoUrl() != null) {
            String imageUrl = q.getUserPhotoUrl();
            // This adapter passes ImageCallBackSrcImpl, while the other adapters pass
            // ImageCallBackImpl.
            Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackSrcImpl(ivUserPhoto));
            if (cachedImage != null) {
                ivUserPhoto.setImageDrawable(cachedImage);
            }
        }

        return rowView;
    }

}
