/*
 * Base screen that adds photo picking from the gallery or the camera. A panel, llToGetPic, is
 * shown by toGetPhoto and holds the two buttons. Each chosen image is decoded, reduced to a
 * 100x100 bitmap and stored with its file path as a MyUpload in MyGlobal.arrayUploadFile. A grid
 * then shows the list through SelectPicAdapter. Subclasses must pass a layout containing all four
 * views to setContentView, because the override looks them up there.
 */
package com.alralix.awjkdoctor.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alralix.awjkdoctor.adapter.SelectPicAdapter;
import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.tools.ImgUtil;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.io.IOException;
import java.io.InputStream;

public class UploadPhotoActivity extends PublicActivity {
	// 拍照
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	// 从相册选择
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	// view
	public GridView gvSelectPic;
	public Button buttonPic;
	public Button buttonC;
	public LinearLayout llToGetPic;
	
	// data
	public String picPath;
	public SelectPicAdapter spa;
	public Uri photoUri;
	public int maxPic = 8;

	/**
	 * Binds the views right after inflation, so a subclass's onCreate can use them. If the layout
	 * lacks buttonPic, buttonC or llToGetPic, setting their listeners throws.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		gvSelectPic = (GridView) findViewById(R.id.gvSelectPic);
		buttonPic = (Button) findViewById(R.id.buttonPic);
		buttonC = (Button) findViewById(R.id.buttonC);
		buttonPic.setOnClickListener(this);
		buttonC.setOnClickListener(this);
		llToGetPic = (LinearLayout) findViewById(R.id.llToGetPic);
		llToGetPic.setOnClickListener(this);
	}

	public void toGetPhoto() {
		// llToGetPic is null when setContentView has not been called yet.
		if (llToGetPic == null) {
			Toast.makeText(this, "无法加载布局", Toast.LENGTH_SHORT).show();
		} else {
			llToGetPic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载图片数据
	 */
	public void initGridView() {
		if (spa == null) {
			spa = new SelectPicAdapter(this);
		}
		// The first call installs the adapter; later calls only refresh it after the list changes.
		if (gvSelectPic.getAdapter() == null) {
			gvSelectPic.setAdapter(spa);
		} else {
			spa.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llToGetPic:
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonPic:
			pickPhoto();
			llToGetPic.setVisibility(View.GONE);
			break;
		case R.id.buttonC:
			takePhoto();
			llToGetPic.setVisibility(View.GONE);
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				if (data == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				// For a gallery pick the URI comes from the result. For the camera, photoUri was
				// already set by takePhoto.
				photoUri = data.getData();
				if (photoUri == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
			}
			String[] pojo = { MediaStore.Images.Media.DATA };
			// Looks up the DATA column to turn the content URI into a file path, which is later
			// used for scaling and upload.
			Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
			picPath = null;
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				picPath = cursor.getString(columnIndex);
				// Below SDK 14 the cursor is closed here; otherwise it is left to managedQuery's
				// activity handling.
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}
			if (picPath == null) {// 图片没有文件路径
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			InputStream is = null;
			try {
				is = getContentResolver().openInputStream(photoUri);
				BitmapFactory.Options op = new BitmapFactory.Options();
				// The first pass reads only the image's width and height without allocating
				// pixels.
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, op);
				int w = op.outWidth;
				int h = op.outHeight;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// Images over 800 on either side are decoded at one tenth per side, for example
				// 3000x2000 becomes about 300x200, before zooming to 100x100.
				if (w > 800 || h > 800) {
					options.inSampleSize = 10;
				}
				is.close();
				is = getContentResolver().openInputStream(photoUri);
				Bitmap btp = BitmapFactory.decodeStream(is, null, options);
				btp = ImgUtil.zoomBitmap(btp, 100, 100);
				MyUpload mu = new MyUpload();
				mu.setBmp(btp);
				mu.setFilePath(picPath);
				// Inserts at size-1, just ahead of the current last entry. With 3 items the new
				// one goes to index 2; an empty list uses index 0.
				int index = MyGlobal.arrayUploadFile.size() - 1;
				if (index < 0) {
					index = 0;
				}
				MyGlobal.arrayUploadFile.add(index, mu);
				initGridView();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The base handler is called only on the RESULT_OK path.
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {// 取消拍照，删除预先插入的空图片
			getContentResolver().delete(photoUri, null, null);
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		if (isHasSdcard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserts an empty image row to get a URI for the camera to write into.
			// onActivityResult then reads or deletes this row.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册选择图片
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * 判断是否有SDcard
	 */
	public boolean isHasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
