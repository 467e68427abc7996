/*
 * Lets the doctor choose a new head photo from the gallery or camera, crop it square, and upload
 * it. The chooser panel leads to pickPhoto or takePhoto, and onActivityResult sends their results
 * to startPhotoZoom. The cropped result goes to getImage, which shows the bitmap and writes it as
 * a PNG at savePath. Upload then sends that file and, on success, stores the new URL on
 * MyGlobal.doctor and returns to the caller. bmp also serves as the sign that a file is ready:
 * only a crop sets it, and a failed write clears it.
 */
package com.alralix.awjkdoctor.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

public class HeadPhotoActivity extends PublicActivity {

	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;// 拍照获得图片
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;// 从图库获得图片
	public static final int GET_PHOTO = 3;

	private Button buttonUpload, buttonCancel, buttonPic, buttonC;
	private ImageView ivHeadPhoto;
	private LinearLayout llToGetPic;
	private Uri photoUri;
	private Bitmap bmp;
	/**
	 * Relative path until the first crop. getImage sets it to that file under the external storage
	 * directory before writing.
	 */
	public String savePath = "awjk/upload/headPhoto.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_photo);
		setTitle(getString(R.string.hp_title));

		ivHeadPhoto = (ImageView) findViewById(R.id.ivHeadPhoto);
		buttonUpload = (Button) findViewById(R.id.buttonUpload);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		llToGetPic = (LinearLayout) findViewById(R.id.llToGetPic);
		llToGetPic.setOnClickListener(this);
		llToGetPic.setVisibility(View.VISIBLE);
		buttonPic = (Button) findViewById(R.id.buttonPic);
		buttonC = (Button) findViewById(R.id.buttonC);

		// 为按钮绑定事件监听
		buttonPic.setOnClickListener(this);
		buttonC.setOnClickListener(this);
		buttonUpload.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonUpload:
			// With no usable cropped image yet, the chooser is shown again instead of uploading.
			if (bmp == null) {
				llToGetPic.setVisibility(View.VISIBLE);
				return;
			}
			new ServerConnection(1).execute();
			break;
		case R.id.buttonCancel:
			finish();
			break;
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
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 从图库相册中选取图片
			{
				// A gallery pick must carry a content URI; otherwise the flow stops with a toast.
				if (data == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				photoUri = data.getData();
				if (photoUri == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// For the camera, photoUri was set in takePhoto before launch, so both sources crop
			// the same field.
			if ((requestCode == SELECT_PIC_BY_PICK_PHOTO || requestCode == SELECT_PIC_BY_TACK_PHOTO)) {
				startPhotoZoom(photoUri);
			}
			if (requestCode == GET_PHOTO) {
				getImage(data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {// 取消拍照，删除预先插入的空图片
			getContentResolver().delete(photoUri, null, null);
		}
	}

	private void takePhoto() { // 启动相机拍摄
		if (isHasSdcard()) { // 判断存储卡是否可以用，可用进行存储
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// An empty MediaStore row is inserted so the camera has a URI to write the full
			// picture to; onActivityResult deletes it again if the capture is cancelled.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	private void pickPhoto() { // 到图库中选择图片
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	public boolean isHasSdcard() { // 判断sdcard是否存在
		String status = Environment.getExternalStorageState();
		// Only a read-write mounted state counts; MEDIA_MOUNTED_READ_ONLY returns false.
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * 启动系统裁剪，结果以 GET_PHOTO 返回
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// return-data asks the crop activity to send the 320 by 320 bitmap back in the result
		// extras under data, which getImage reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, GET_PHOTO);
	}

	private void getImage(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {

			// 取得裁剪后的图片做显示
			bmp = (Bitmap) extras.getParcelable("data");
			ivHeadPhoto.setImageBitmap(bmp);

			// 生成图片文件
			savePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "awjk/upload/headPhoto.png";

			// mkdirs on the full path creates the parent folders and also a folder at the file's
			// own path. The exists check then deletes that folder, or an earlier photo, so the
			// stream can create the file.
			File f = new File(savePath);
			f.mkdirs();
			if (f.exists()) {
				f.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(f);
				// PNG is lossless, so Bitmap.compress ignores the quality value 90.
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bmp = null;// 没有可上传的文件
			} catch (IOException e) {
				e.printStackTrace();
				// Any write failure clears bmp, so upload falls back to the chooser rather than
				// sending a missing or partial file.
				bmp = null;
			}

		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		/**
		 * Holds the name the server returns for the stored photo; it is appended to
		 * MyGlobal.getPicUrl to build the new photo URL.
		 */
		private String fileName = "";

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... arg0) {
			// Each catch branch handles its exception the same way, keeping the message for the
			// toast in onPostExecute.
			try {
				fileName = MyGlobal.netService.uploadHeadPhoto(new File(savePath));
				isError = false;
			} catch (IOException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (JSONException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (MyException e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(HeadPhotoActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				MyGlobal.doctor.setPhotoUrl(MyGlobal.getPicUrl + fileName);// 我的页面显示新头像
				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				bundle.putString("photoPath", savePath);
				intent.putExtras(bundle);
				// The local file path goes back in "photoPath".
				setResult(MsgManageActivity.SUCCESS_UPLOAD_PHOTO, intent);
				finish();
				super.onPostExecute(result);
			}
		}
	}

}
