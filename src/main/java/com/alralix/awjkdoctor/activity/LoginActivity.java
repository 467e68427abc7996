/*
 * Signs a doctor in with a username and password, can remember them, then starts chat
 * initialization before closing. loginDo checks that both fields are non-empty and runs a flag-1
 * task. On success, onPostExecute saves or clears the stored credentials, copies the doctor's VoIP
 * and sub-account values into CCPHelper, and returns to MyGlobal.backActivity if one was set. It
 * then chains a flag-2 task that runs initVideo and finishes the screen. The isChange flag, set by
 * the password watcher, decides whether the typed password is hashed or the stored value is sent
 * as it is.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjkdoctor.exception.MyException;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.tools.MyUtil;
import com.alralix.awjkdoctor.video.CCPHelper;

import java.io.IOException;

import org.json.JSONException;

/** 登陆主界面 */
public class LoginActivity extends PublicActivity {
	/** 注册 */
	private TextView tvToRegister;
	/** 找回密码 */
	private TextView tvFindMyP;
	/** 用户名 */
	private EditText etUsername;
	/** 密码 */
	private EditText etPassword;
	/** 登陆按钮 */
	private Button buttonLogin;
	/** 保存用户名密码 */
	private CheckBox cbUsername;

	private String username;
	private String password;
	/**
	 * True once the password field has been edited after init; stays false when the user logs in
	 * with the prefilled saved password.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(getString(R.string.l_login));

		tvToRegister = (TextView) findViewById(R.id.tvToRegister);
		tvToRegister.setOnClickListener(this);
		tvFindMyP = (TextView) findViewById(R.id.tvFindMyP);
		tvFindMyP.setOnClickListener(this);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(this);
		cbUsername = (CheckBox) findViewById(R.id.cbUsername);

		init();
	}

	public void init() {
		String username = MyUtil.getValue(this, "username");
		String password = MyUtil.getValue(this, "password");

		// Fields are prefilled and the box ticked only when both saved values are non-empty.
		if (username != null && username.length() > 0) {
			if (password != null && password.length() > 0) {
				etUsername.setText(username);
				etPassword.setText(password);
				cbUsername.setChecked(true);
			}
		}
		
		// 为密码输入框添加键盘事件
		etPassword.addTextChangedListener(new MyTextWatcher());

	}

	/** 单击事件 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.buttonLogin:
			loginDo(); // 登录
			break;
		case R.id.tvToRegister:
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tvFindMyP:
			intent.setClass(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.bHeaderBack:
			back();
			break;
		}
		super.onClick(v);
	}

	/** 后退到相应的activity */
	public void back() {
		// Does nothing unless a return screen was recorded; the record is then cleared, so it is
		// used only once.
		if (MyGlobal.backButtonActivity != null) {
			Intent intent = new Intent();
			intent.setClass(this, MyGlobal.backButtonActivity);
			startActivity(intent);

			MyGlobal.backButtonActivity = null;
			finish();
		}
	}

	// 如果按返回键，回到用户选择的界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back() runs before the default key handling, which still proceeds because the result
			// of super is returned.
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 登陆 */
	private void loginDo() {
		username = etUsername.getText().toString();
		password = etPassword.getText().toString();

		if (username == null || username.length() == 0 || password == null
				|| password.length() == 0) {
			Toast.makeText(this, getString(R.string.l_please_input),
					Toast.LENGTH_LONG).show();
		} else {
			new ServerConnection(1).execute();
		}
	}
	
	public class MyTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			isChange = true;
		}}

	/** 连接服务器 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		/** 标示：1登陆；2聊天初始化 */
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
					// The saved password is the value sent on an earlier login, so it is reused
					// unchanged; a typed password is first hashed with MyUtil.getMD5By32. The
					// hashed value replaces the password field, and that field is what gets saved
					// afterwards.
					if (!isChange) {
						password = MyUtil.getValue(LoginActivity.this,
								"password");
					} else {
						password = MyUtil.getMD5By32(password);
					}
					MyGlobal.netService.login(username, password,
							LoginActivity.this);
					break;
				case 2:// 聊天初始化
					initVideo();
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
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} else {
				switch (flag) {
				case 1:// 登陆
					// password here holds the value sent to the server, not the raw text the user
					// typed.
					if (cbUsername.isChecked()) {// 保存用户名密码
						MyUtil.save(LoginActivity.this, "username", username);
						MyUtil.save(LoginActivity.this, "password", password);
					} else {// 清空用户名密码
						MyUtil.save(LoginActivity.this, "username", "");
						MyUtil.save(LoginActivity.this, "password", "");
					}
					
					// 设置相应的id.
					CCPHelper.VOIP_ID = MyGlobal.doctor.getVoipID();
					CCPHelper.VOIP_PSW = MyGlobal.doctor.getVoipPass();
					CCPHelper.SUB_ID = MyGlobal.doctor.getSubID();
					CCPHelper.SUB_PWD = MyGlobal.doctor.getSubPass();

					// When a screen asked for login, the prepared intent is reopened on that
					// screen and both return markers are cleared, so back() will not use them
					// again.
					if (MyGlobal.backActivity != null) {
						MyGlobal.intentLoginSuccess
								.setClass(LoginActivity.this,
										MyGlobal.backActivity);
						startActivity(MyGlobal.intentLoginSuccess);
						MyGlobal.backActivity = null;
						MyGlobal.backButtonActivity = null;
					}
					// Chat initialization runs only after a successful login. The screen finishes
					// when it succeeds, and stays open with a toast if it fails.
					new ServerConnection(2).execute();
					break;
				case 2:// 聊天初始化
					finish();
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
}
