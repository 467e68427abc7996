/*
 * Runs a two-step password reset. The user enters an account, and a verification code is requested
 * from MyGlobal.netService. On success the account panel is swapped for the code-and-new-password
 * panel, whose submit sends the code with both passwords. The fields username, checkCode, p1 and
 * p2 are read from the inputs on the UI thread before a ServerConnection starts, and its
 * background step reads them, so they must be set first. A MyCount timer keeps the get-code button
 * unclickable for 60 seconds after each request.
 */
package com.alralix.awjkdoctor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alralix.awjkdoctor.tools.MyGlobal;

public class FindPasswordActivity extends PublicActivity {

	private EditText etUsername, etCheck, etPassword, etPassword2;
	private Button buttonNext1, buttonNext2, buttonGetCheck;
	private String username, checkCode, p1, p2;
	private RelativeLayout rlUsername, rlCheck;
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		setTitle(getString(R.string.fp_title));

		buttonGetCheck = (Button) findViewById(R.id.buttonGetCheck);
		buttonNext1 = (Button) findViewById(R.id.buttonNext1);
		buttonNext2 = (Button) findViewById(R.id.buttonNext2);
		rlUsername = (RelativeLayout) findViewById(R.id.rlUsername);
		rlCheck = (RelativeLayout) findViewById(R.id.rlCheck);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etCheck = (EditText) findViewById(R.id.etCheck);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword2 = (EditText) findViewById(R.id.etPassword2);

		init();
	}

	private void init() {
		// The activity itself is the listener: onClick routes by view id and then passes every
		// click on to PublicActivity.onClick.
		buttonGetCheck.setOnClickListener(this);
		buttonNext1.setOnClickListener(this);
		buttonNext2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first-step next button and the get-code button both request a code through the same
		// path.
		case R.id.buttonNext1:
			toGetCheck();
			break;
		case R.id.buttonGetCheck:
			toGetCheck();
			break;
		case R.id.buttonNext2:
			changePassword();
			break;
		}

		super.onClick(v);
	}

	public void toGetCheck() {
		username = etUsername.getText().toString().trim();
		if (username != null && username.length() != 0) {
			System.out.println(username);
			// The button is locked and the timer started before the request is sent, so the button
			// stays locked for the full minute even if the request fails.
			buttonGetCheck.setClickable(false);
			if (mc != null) {// 上一次的倒计时不再提前恢复按钮
				mc.cancel();
			}
			// 60 000 ms with a 1 000 ms interval gives one seconds-remaining label per tick for a
			// minute, after which onFinish restores the text.
			mc = new MyCount(1000 * 60, 1000);
			mc.start();
			new ServerConnection(1).execute();
		} else {
			Toast.makeText(this, "请输入账号" + username, Toast.LENGTH_SHORT).show();
		}
	}

	public void changePassword() {
		p1 = etPassword.getText().toString().trim();
		p2 = etPassword2.getText().toString().trim();
		checkCode = etCheck.getText().toString().trim();
		// All three fields must be non-empty after trimming before the passwords are compared, and
		// only a matching pair sends step 2.
		if (p1 != null && p1.length() != 0 && p2 != null && p2.length() != 0 && checkCode != null && checkCode.length() != 0) {
			if (!p1.equals(p2)) {
				Toast.makeText(FindPasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				new ServerConnection(2).execute();
			}
		} else {
			Toast.makeText(FindPasswordActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
		}
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			buttonGetCheck.setClickable(true);
			buttonGetCheck.setText(R.string.fp_get_check);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			buttonGetCheck.setText("请等待(" + millisUntilFinished / 1000 + ")...");
		}

	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {

		/**
		 * isError starts true and is cleared only when the call returns without throwing; msg then
		 * carries the exception's message for the toast.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		/**
		 * 1 requests a verification code and 2 submits the new password; onPostExecute uses the
		 * same value to choose the success action.
		 */
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected void onPreExecute() {
			showWait(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					MyGlobal.netService.getCheckCode(username, "2");
					break;
				case 2:
					MyGlobal.netService.changePasswordByUsername(checkCode, p1, p2);
					break;
				}
				isError = false;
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
				Toast.makeText(FindPasswordActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					rlUsername.setVisibility(View.GONE);
					rlCheck.setVisibility(View.VISIBLE);
					break;
				case 2:
					Toast.makeText(FindPasswordActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
					finish();
					break;
				}
				super.onPostExecute(result);
			}
		}

	}

}
