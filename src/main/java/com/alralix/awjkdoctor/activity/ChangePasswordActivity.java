/*
 * Lets the user change their password: the header's right-hand text acts as the submit button.
 * toChangePassword checks that all three fields are filled and that the two new entries match. It
 * then copies the values into fields and starts ServerConnection with flag 1, which calls
 * changePassword on a background thread. On success the screen shows a toast and closes; on
 * failure it shows the error message and stays open so the user can retry.
 */
package com.alralix.awjkdoctor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.MyGlobal;

import java.io.IOException;

import org.json.JSONException;

//修改密码
public class ChangePasswordActivity extends PublicActivity {

	private EditText etOldPassword, etNewPassword1, etNewPassword2;
	private TextView tvHeaderRight;
	/**
	 * Written only just before the task starts and read by doInBackground.
	 */
	private String oldPassword = "", newPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setTitle(getString(R.string.cp_title));

		tvHeaderRight = (TextView) findViewById(R.id.tvHeaderRight);
		tvHeaderRight.setVisibility(View.VISIBLE);
		tvHeaderRight.setOnClickListener(this);

		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword1 = (EditText) findViewById(R.id.etNewPassword1);
		etNewPassword2 = (EditText) findViewById(R.id.etNewPassword2);

		init();
	}

	private void init() {
		tvHeaderRight.setText(getString(R.string.cp_changge));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvHeaderRight:
			toChangePassword();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void toChangePassword() {
		String oldP = etOldPassword.getText().toString();
		String p1 = etNewPassword1.getText().toString();
		String p2 = etNewPassword2.getText().toString();
		// Any empty field stops here, e.g. old password filled but the second new entry blank.
		if (oldP == null || oldP.length() == 0 || p1 == null || p1.length() == 0 || p2 == null || p2.length() == 0) {
			Toast.makeText(this, "请填写完整！", Toast.LENGTH_SHORT).show();
		} else if (!p1.equals(p2)) {
			Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
		} else {
			// Validated values are stored in fields because the background task reads them there.
			oldPassword = oldP;
			newPassword = p1;
			new ServerConnection(1).execute();
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * Stays true unless the switch completes without throwing.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		// 1.修改密码
		private int flag = 1;

		public ServerConnection(int flag) {
			super();
			this.flag = flag;
		};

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
					MyGlobal.netService.changePassword(oldPassword, newPassword);
					break;
				default:
					break;
				}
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
				// On failure the screen stays open with the typed values, so the user can correct
				// them and submit again.
				Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				switch (flag) {
				case 1:
					Toast.makeText(ChangePasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
					// Closes the screen only after the server call has succeeded.
					finish();
					break;
				default:
					break;
				}

				// Called only on the success path.
				super.onPostExecute(result);
			}
		}
	}
}
