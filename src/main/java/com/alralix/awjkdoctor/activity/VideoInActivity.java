/*
 * Answers an incoming video call whose id and caller account arrive as intent extras, then shows
 * pages about the caller in a WebView while the call runs. init accepts the call and starts the
 * timer. The hang-up button and onDestroy both go through stopCall, which releases the call once
 * and then clears callId, so a second pass only updates the UI. The two page buttons reload the
 * WebView with a different base URL for the same caller.
 */
package com.alralix.awjkdoctor.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.hisun.phone.core.voice.Device;
import com.alralix.awjkdoctor.tools.MyGlobal;
import com.alralix.awjkdoctor.video.CCPHelper;

/**
 * 视频问诊：接听VideoCanInActivity转来的呼入（intent带通话ID和呼入方的视频账号），
 * 通话中可查看该患者的信息和诊疗记录，挂断或离开界面时结束通话
 */
public class VideoInActivity extends PublicActivity {
	/**
	 * Call device shared through CCPHelper; used here only to accept and release this call.
	 */
	private Device device;
	/** 当前通话ID，通话结束后为null **/
	private String callId;
	/** 呼入方（患者）的视频账号 **/
	private String videoAccount;

	private TextView call_status;
	private Chronometer chronometer;
	private Button video_stop;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_in);
		setTitle(getString(R.string.vi_title));

		device = CCPHelper.getInstance().getDeviceHelper();
		callId = getIntent().getStringExtra(Device.CALLID);
		videoAccount = getIntent().getStringExtra(Device.CALLER);

		call_status = (TextView) findViewById(R.id.call_status);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		video_stop = (Button) findViewById(R.id.video_stop);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		video_stop.setOnClickListener(this);
		findViewById(R.id.buttonIllInfo).setOnClickListener(this);
		findViewById(R.id.buttonIllRecord).setOnClickListener(this);

		init();
	}

	/**
	 * 接听并显示患者信息
	 */
	private void init() {
		// A false result from accept is treated as the caller having already hung up. callId is
		// cleared so that stopCall later skips release.
		if (device.accept(callId)) {
			call_status.setText(R.string.str_video_call_begin);
			// The timer counts from the moment the call is accepted, on elapsedRealtime, the clock
			// Chronometer measures against.
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
		} else {// 对方已挂断
			callId = null;
			callEnded();
		}
		// The patient page loads whether or not the call was accepted.
		showPatient(MyGlobal.videoPatientBaseUrl);
	}

	/**
	 * 加载患者页面（信息或诊疗记录）
	 */
	private void showPatient(String baseUrl) {
		// The URL is the base, then the caller account, then "/SId/" and the session. For example
		// base "B", account "a1" and session "s9" give "Ba1/SId/s9", so any separator has to be
		// part of the base.
		webView.loadUrl(baseUrl + videoAccount + "/SId/" + MyGlobal.session);
	}

	/**
	 * 挂断
	 */
	private void stopCall() {
		// The null check lets stopCall run twice, from the hang-up button and again from
		// onDestroy, without releasing the same call twice.
		if (callId != null) {
			device.release(callId);
			callId = null;
		}
		callEnded();
	}

	/**
	 * Only resets the UI; the call itself is released in stopCall.
	 */
	private void callEnded() {
		chronometer.stop();
		call_status.setText(R.string.str_video_call_end);
		// Disabling the button blocks further hang-up clicks once the call has ended.
		video_stop.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_stop:// 挂断
			stopCall();
			break;
		case R.id.buttonIllInfo:// 患者信息
			showPatient(MyGlobal.videoPatientBaseUrl);
			break;
		case R.id.buttonIllRecord:// 诊疗记录
			showPatient(MyGlobal.videoPatientRecordUrl);
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// 离开界面时结束未挂断的通话
		stopCall();
		super.onDestroy();
	}
}
