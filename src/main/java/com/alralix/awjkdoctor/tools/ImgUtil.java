/*
 * Shrinks an image file so its longer side is at most a given size and writes the result under
 * external storage. getZoomImage first reads only the bounds, then picks a power-of-two sample
 * size and decodes. If the image is still too large it scales it exactly. scal applies a fixed 960
 * limit and an upload folder.
 */
package com.alralix.awjkdoctor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class ImgUtil {

	/** scal压缩后的最大边长 **/
	private static final int SCAL_SIZE = 960;

	/**
	 * 把srcPath的图片缩到最长边不超过maxSize像素，保存为SD卡下saveDir/fileName，返回保存的路径
	 */
	public static String getZoomImage(int maxSize, String srcPath, String saveDir, String fileName) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int inSampleSize = 1;
		// Doubles the sample size while one more halving still leaves the longer side at or above
		// maxSize: 4000x3000 with maxSize 960 stops at 4, because 4000/8 = 500 is below 960.
		while (Math.max(options.outWidth, options.outHeight) / (inSampleSize * 2) >= maxSize) {
			inSampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		Bitmap bmp = BitmapFactory.decodeFile(srcPath, options);
		if (bmp == null) {
			throw new IOException("无法读取图片：" + srcPath);
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Sampling alone can leave the image too big: the 1000x750 result above is scaled by 0.96
		// to 960x720, and max(1, ...) keeps very thin images from reaching zero width or height.
		if (Math.max(w, h) > maxSize) {
			float scale = (float) maxSize / Math.max(w, h);
			bmp = zoomBitmap(bmp, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)));
		}
		File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
		dir.mkdirs();
		File out = new File(dir, fileName);
		// Names ending in .png are saved as PNG and all others as JPEG, whatever the source
		// format.
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream fos = new FileOutputStream(out);
		bmp.compress(format, 85, fos);
		fos.close();
		return out.getAbsolutePath();
	}

	/**
	 * 把图片缩放成w*h
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 压缩path的图片，返回压缩后的文件
	 */
	public static File scal(String path) throws IOException {
		// Keeps the source file's name, so compressing two files with the same name overwrites the
		// first.
		return new File(getZoomImage(SCAL_SIZE, path, "awjk/upload/", new File(path).getName()));
	}
}
