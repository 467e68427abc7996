/*
 * Shows the signed-in doctor's profile, opens the photo upload screen and logs the doctor out.
 * Every server call goes through the inner ServerConnection task, and its flag picks the job. Flag
 * 1 fetches the doctor's details into the shared MyGlobal.doctor and then fills the text views.
 * Flag 2 logs out, clears the saved credentials and closes the screen. The network call runs off
 * the main thread, and views are only touched in onPostExecute.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hisun.phone.core.voice.CCPCall;
import com.alralix.awjkdoctor.entity.Doctor;
import com.alralix.awjkdoctor.service.ImageCallBackImpl;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;

public class MsgManageActivity extends PublicActivity {

	/**
	 * Result code the photo screen is expected to return; onActivityResult checks only resultCode,
	 * never requestCode.
	 */
	static final public int SUCCESS_UPLOAD_PHOTO = 11;

	private Button buttonLogout;
	private ImageView ivDoctorPhoto;

	private TextView tvNameContent,
			// 姓名的值
			tvDoctorTitleContent,
			// 职称
			tvDoctorOfficeContent, tvHospitalContent, tvDiplomaContent,
			// 学历
			tvNativeContent,
			// 籍贯
			tvMobile1Content,
			// 手机1
			tvMobile2Content,
			// 手机2
			tvGoodContent,
			// 擅长
			tvMyInfoContent,
			// 我的介绍
			tvRequestCodeContent;
	// 请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_manage);
		setTitle(getString(R.string.mm_title));

		ivDoctorPhoto = (ImageView) this.findViewById(R.id.ivDoctorPhoto);
		ivDoctorPhoto.setOnClickListener(this);

		buttonLogout = (Button) this.findViewById(R.id.buttonLogout);
		buttonLogout.setOnClickListener(this);

		tvNameContent = (TextView) this.findViewById(R.id.tvNameContent);
		tvDoctorTitleContent = (TextView) this
				.findViewById(R.id.tvDoctorTitleContent);
		tvDoctorOfficeContent = (TextView) this
				.findViewById(R.id.tvDoctorOfficeContent);
		tvHospitalContent = (TextView) this
				.findViewById(R.id.tvHospitalContent);
		tvDiplomaContent = (TextView) this.findViewById(R.id.tvDiplomaContent);
		tvNativeContent = (TextView) this.findViewById(R.id.tvNativeContent);
		tvMobile1Content = (TextView) this.findViewById(R.id.tvMobile1Content);
		tvMobile2Content = (TextView) this.findViewById(R.id.tvMobile2Content);
		tvGoodContent = (TextView) this.findViewById(R.id.tvGoodContent);
		tvMyInfoContent = (TextView) this.findViewById(R.id.tvMyInfoContent);
		tvRequestCodeContent = (TextView) this
				.findViewById(R.id.tvRequestCodeContent);

		// init must run after all the findViewById calls, because the task's success path writes
		// into these views.
		init();
	}

	public void init() {
		(new ServerConnection(1)).execute();
	}

	private void initMsg() {
		// Reads only the shared MyGlobal.doctor and takes no argument, so the flag 1 fetch must
		// have updated that object before this runs.
		Doctor doctor = MyGlobal.doctor;
		if (doctor.getPhotoUrl() != null) {
			String imageUrl = doctor
					.getPhotoUrl();
			// A non-null return is shown at once; otherwise this method leaves the view unchanged
			// and only hands it to ImageCallBackImpl.
			Drawable cachedImage = MyGlobal.asyncImageLoader
					.loadDrawable(imageUrl, new ImageCallBackImpl(ivDoctorPhoto));
			if (cachedImage != null) {
				ivDoctorPhoto.setImageDrawable(cachedImage);
			}
		}

		tvNameContent.setText(doctor.getName());
		tvDoctorTitleContent.setText(doctor.getTitleName());
		tvDoctorOfficeContent.setText(doctor.getOffice());
		tvHospitalContent.setText(doctor.getHospital());
		tvDiplomaContent.setText(doctor.getDiploma());
		tvNativeContent.setText(doctor.getDoctorNative());
		tvMobile1Content.setText(doctor.getMobile1());
		tvMobile2Content.setText(doctor.getMobile2());
		tvGoodContent.setText(doctor.getGood());
		tvMyInfoContent.setText(doctor.getInfo());
		// The request-code row is filled with the doctor's ID value.
		tvRequestCodeContent.setText(doctor.getDoctorId());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ivDoctorPhoto:
			// With no doctor loaded, tapping the photo does nothing here.
			if (MyGlobal.doctor != null) {
				// 有医生信息才可以执行
				intent.setClass(this, HeadPhotoActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.buttonLogout:
			(new ServerConnection(2)).execute();
			break;
		case R.id.tvHeaderRight:
			// 跳转到登录页面
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
		// Every click, matched or not, is passed on to PublicActivity.onClick after the local
		// cases.
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both screens started here use request code 1, so only the result code marks an upload;
		// any other result, including a cancel, reloads the profile through init.
		if (resultCode == SUCCESS_UPLOAD_PHOTO) {
			// 是上传头像跳转回来的
			String photoPath = data.getExtras().getString("photoPath");
			// 更新头像显示
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and half height, so an 800x600 file becomes a 400x300 bitmap
			// with a quarter of the pixels.
			options.inSampleSize = 2;

			Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
			ivDoctorPhoto.setImageBitmap(bitmap);
		} else {
			init();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Single-use task where flag 1 fetches details and flag 2 logs out. isError starts true and
	 * msg holds a default text, so the toast shows that text unless the background step finishes
	 * or stores an exception message.
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			// The spinner is shown for both flags and is hidden first thing in onPostExecute, on
			// success and on error.
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService
							.getDoctorParticular(MyGlobal.doctor);
					break;
				case 2:
					MyGlobal.netService.logout(MsgManageActivity.this);
					break;
				}
				isError = false;
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			// The return value carries nothing; results travel through MyGlobal.doctor and the
			// isError and msg fields.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				// 错误事由
				Toast.makeText(MsgManageActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				// 成功
				switch (flag) {
				case 1:
					initMsg();
					break;
				case 2:
					// The stored credentials are overwritten with empty strings only after the
					// server logout succeeded; on failure they stay saved and the screen stays
					// open.
					CCPCall.shutdown();
					MyUtil.save(MsgManageActivity.this, "username", "");
					MyUtil.save(MsgManageActivity.this, "password", "");
					MsgManageActivity.this.finish();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

}
