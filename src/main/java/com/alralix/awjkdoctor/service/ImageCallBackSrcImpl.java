/*
 * Callback that puts a downloaded image into the ImageView given at construction as its content
 * drawable; AsyncImageLoader calls it on the main thread.
 */
package com.alralix.awjkdoctor.service;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageCallBackSrcImpl implements AsyncImageLoader.ImageCallback {

	private ImageView imageView;

	public ImageCallBackSrcImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		// 设置图片本身（ImageCallBackImpl设置的是背景）
		imageView.setImageDrawable(imageDrawable);
	}

}
