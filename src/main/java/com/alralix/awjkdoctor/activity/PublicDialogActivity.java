/*
 * Shows a two-button prompt whose title and content come from the launching intent's "title" and
 * "content" extras, and reports the user's choice to the caller through the activity result. The
 * caller receives RESULT_SURE for the confirm button and RESULT_CANCELED for the cancel button.
 */
package com.alralix.awjkdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 公共提示框：显示传入的title和content，确定返回结果码10，取消返回RESULT_CANCELED
 */
public class PublicDialogActivity extends PublicActivity {
	/** 点击确定时返回的结果码 **/
	public static final int RESULT_SURE = 10;

	private TextView tvDialogTitle;
	private TextView tvDialogContent;
	private Button buttonDialogOk;
	private Button buttonDialogCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_dialog);

		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvDialogContent = (TextView) findViewById(R.id.tvDialogContent);
		buttonDialogOk = (Button) findViewById(R.id.buttonDialogOk);
		buttonDialogCancel = (Button) findViewById(R.id.buttonDialogCancel);

		// getStringExtra returns null for a missing key, and TextView shows null as empty text, so
		// an absent extra leaves that line blank rather than failing.
		tvDialogTitle.setText(getIntent().getStringExtra("title"));
		tvDialogContent.setText(getIntent().getStringExtra("content"));
		buttonDialogOk.setOnClickListener(this);
		buttonDialogCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonDialogOk:// 确定
			// setResult has to run before finish so that the code is delivered to the caller when
			// this activity closes.
			setResult(RESULT_SURE);
			finish();
			break;
		case R.id.buttonDialogCancel:// 取消
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		// super.onClick runs for every click, including after finish has already been requested
		// above.
		super.onClick(v);
	}
}
