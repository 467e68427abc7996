/*
 * Hosts a JavaScript-enabled WebView that starts at MyGlobal.webUrl and shows a header progress
 * bar until the page finishes. Links using the awjkapp: scheme are intercepted: one opens a
 * picture viewer, another opens the patient-record editor for a result. When the editor returns
 * SUCCESS_UPDATE_RECORD, the page saved in currentCallBack is loaded. Subclasses reuse connection
 * and install their own clients.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alralix.awjkdoctor.tools.MyGlobal;

public class WebActivity extends PublicActivity {
    public WebView webView;
    private String title;

    public ProgressBar pbWait;
    private String currentCallBack;
    public static final int SUCCESS_UPDATE_RECORD = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_web);

	title = getIntent().getStringExtra("title");
	if (title != null) {
	    setTitle(title);
	}

	webView = (WebView) findViewById(R.id.webView);
	webView.getSettings().setJavaScriptEnabled(true);
	webView.setWebViewClient(new MyWebViewClient());
	pbWait = (ProgressBar) findViewById(R.id.pbHeaderWait);
	connection(MyGlobal.webUrl);
	actionListener();
    }

    /**
     * Null or empty URLs are ignored. The session is appended only to the two exact URLs
     * recordQuestionUrl and myBespokeUrl, so a URL that merely starts with one of them loads
     * unchanged.
     */
    public void connection(String url) {
	if (url == null || url.length() == 0) {
	    return;
	}
	pbWait.setVisibility(View.VISIBLE);
	if (url.equals(MyGlobal.recordQuestionUrl)) {
	    url += MyGlobal.session;
	} else if (url.equals(MyGlobal.myBespokeUrl)) {
	    url += MyGlobal.session;
	}
	webView.loadUrl(url);
    }

    public void actionListener() {
	webView.setWebChromeClient(new WebChromeClient() {
	    @Override
	    public void onProgressChanged(WebView view, int newProgress) {
		// The bar hides only at exactly 100 and shows again at any lower value, for example when a
		// new page starts loading.
		if (newProgress == 100) {
		    pbWait.setVisibility(View.GONE);
		} else {
		    pbWait.setVisibility(View.VISIBLE);
		}
	    }
	});
    }

    @Override
    public void onClick(View v) {
	super.onClick(v);
    }

    class MyWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    // Links are split on colons. For "awjkapp:ZoomPic:a.jpg", s[2] is "a.jpg", which is
	    // appended to getMyPicUrl.
	    if (url.indexOf("awjkapp:ZoomPic") >= 0) {// 放大图片
		String[] s = url.split(":");
		String fileName = s[2];
		String picUrl = MyGlobal.getMyPicUrl + fileName;
		showPic(true, picUrl);
	    } else if (url.indexOf("awjkapp:DoctorAddQdData") >= 0) {// 修改回访记录
		String[] s = url.split(":");
		// For "awjkapp:DoctorAddQdData:Q:R", Q becomes qID and R is appended to changePaitentRURL,
		// giving the page reloaded after the editor returns.
		String qID = s[2];
		currentCallBack = MyGlobal.changePaitentRURL + s[3];
		Intent intent = new Intent();
		intent.putExtra("qID", qID);
		intent.setClass(WebActivity.this, UpdatePatientRecordActivity.class);
		startActivityForResult(intent, 1);
	    } else {
		view.loadUrl(url);
	    }
	    // Returning true routes every navigation through this method, so ordinary URLs are loaded
	    // by hand into the same view.
	    return true;
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only resultCode is checked; requestCode is ignored.
	switch (resultCode) {
	case SUCCESS_UPDATE_RECORD:// 更新回访记录
	    connection(currentCallBack);
	    break;
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

}
