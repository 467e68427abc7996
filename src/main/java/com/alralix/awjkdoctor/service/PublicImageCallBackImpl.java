/*
 * Image-load callback that hides the waiting layout and shows the loaded picture as the
 * ImageView's image.
 */
package com.alralix.awjkdoctor.service;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PublicImageCallBackImpl implements AsyncImageLoader.ImageCallback {

	private ImageView imageView;

	private RelativeLayout rlWait;

	public PublicImageCallBackImpl(RelativeLayout rlWait, ImageView imageView) {
		this.imageView = imageView;
		this.rlWait = rlWait;

	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		rlWait.setClickable(false);
		rlWait.setVisibility(View.GONE);
		imageView.setImageDrawable(null);
		// The drawable must be a BitmapDrawable, else the cast throws ClassCastException; its
		// bitmap is set after the old image is cleared.
		BitmapDrawable bd = (BitmapDrawable) imageDrawable;
		Bitmap bm = bd.getBitmap();
		imageView.setImageBitmap(bm);
	}

}
