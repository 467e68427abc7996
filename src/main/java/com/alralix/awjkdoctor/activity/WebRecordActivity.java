/*
 * Extends the web screen with its own client. That client catches awjkapp:DoctorDiagnosisArchives
 * links, opens the question screen for the given archive, and loads a callback page when the
 * question screen reports SUCCESS_RECORD. Other links load in place.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebRecordActivity extends WebActivity {
    public static final int SUCCESS_RECORD = 10;
    /**
     * Base of the callback page, read from a system property with a built-in fallback.
     */
    private String callBack = System.getProperty("awjk.recordCallBack", "http://203.0.113.10/AWHealthManager/web/index");
    /**
     * This field is separate from the parent's private field of the same name; it is handed to the
     * parent's connection method.
     */
    private String currentCallBack = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Replaces the client the parent installed in its onCreate, so the parent's awjkapp handlers
	// do not run on this screen.
	webView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    public void onClick(View v) {

	super.onClick(v);
    }

    class MyWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    if (url.indexOf("awjkapp:DoctorDiagnosisArchives") >= 0) {// 档案问诊
		String[] s = url.split(":");
		String userArchId = s[2];
		// Uses the same colon-split layout as the parent: s[2] is the archive id and s[3] is
		// appended to callBack.
		currentCallBack = callBack + s[3];
		Intent intent = new Intent();
		intent.putExtra("title", "档案问诊");
		intent.putExtra("retType", 3);
		intent.putExtra("userArchId", userArchId);
		intent.setClass(WebRecordActivity.this, QuestionActivity.class);
		startActivityForResult(intent, 0);
	    } else {
		view.loadUrl(url);
	    }
	    return true;
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (resultCode) {
	case SUCCESS_RECORD:// 记录成功
	    connection(currentCallBack);
	    break;
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

}
