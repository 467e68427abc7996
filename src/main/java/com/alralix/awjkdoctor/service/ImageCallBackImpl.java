/*
 * Image-load callback that shows the loaded drawable as the background of the ImageView given at
 * construction, not as its image content.
 */
package com.alralix.awjkdoctor.service;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageCallBackImpl implements AsyncImageLoader.ImageCallback {

	private ImageView imageView;

	public ImageCallBackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		imageView.setBackgroundDrawable(imageDrawable);
	}

}
