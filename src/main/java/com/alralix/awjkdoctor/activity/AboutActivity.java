/*
 * Shows a fixed seven-row menu and routes each tap to a web page, the feedback screen or a share
 * dialog. initLvData builds one map per row holding a "type" key (a string resource id), an icon
 * and a label, and binds the icon and label through a SimpleAdapter. The click listener reads the
 * tapped row's "type" back out of the same list and switches on it. The web-page rows put the page
 * address in the shared static MyGlobal.webUrl and the title in the intent extras before starting
 * WebActivity. The share row builds and shows a one-key share dialog.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alralix.awjkdoctor.tools.MyGlobal;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutActivity extends PublicActivity {

	private ListView lvAboutUs;
	private SimpleAdapter saAbout;
	/**
	 * Backing list for the adapter; the order of the adds in initLvData is the display order, and
	 * a row's position indexes this list directly.
	 */
	private ArrayList<HashMap<String, Object>> aboutUs = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(getString(R.string.a_title));

		lvAboutUs = (ListView) findViewById(R.id.lvAboutUs);
		lvAboutUs.setOnItemClickListener(new LvListener());

		findViewById(R.id.bHeaderBack).setVisibility(View.INVISIBLE);

		// Must run after lvAboutUs is looked up, because it sets the adapter on that view.
		initLvData();
	}

	private void initLvData() {
		HashMap<String, Object> oper = new HashMap<String, Object>();
		// The string resource id doubles as the row's key: it must match a case label in
		// onItemClick, and the label shown is the same id resolved to text.
		oper.put("type", R.string.a_company);
		oper.put("iv", R.drawable.a_company);
		oper.put("tv", getString(R.string.a_company));
		aboutUs.add(oper);

		oper = new HashMap<String, Object>();
		oper.put("type", R.string.a_help);
		oper.put("iv", R.drawable.a_help);
		oper.put("tv", getString(R.string.a_help));
		aboutUs.add(oper);

		oper = new HashMap<String, Object>();
		oper.put("type", R.string.a_call);
		oper.put("iv", R.drawable.a_call);
		oper.put("tv", getString(R.string.a_call));
		aboutUs.add(oper);

		oper = new HashMap<String, Object>();
		oper.put("type", R.string.a_server);
		oper.put("iv", R.drawable.a_server);
		oper.put("tv", getString(R.string.a_server));
		aboutUs.add(oper);

		oper = new HashMap<String, Object>();
		oper.put("type", R.string.a_declare);
		oper.put("iv", R.drawable.a_declare);
		oper.put("tv", getString(R.string.a_declare));
		aboutUs.add(oper);

		oper = new HashMap<String, Object>();
		oper.put("type", R.string.a_idea);
		oper.put("iv", R.drawable.idea);
		oper.put("tv", getString(R.string.a_idea));
		aboutUs.add(oper);

		oper = new HashMap<String, Object>();
		oper.put("type", R.string.a_share);
		oper.put("iv", R.drawable.share);
		oper.put("tv", getString(R.string.a_share));
		aboutUs.add(oper);

		// Only "iv" and "tv" are bound to views, so "type" is never displayed.
		saAbout = new SimpleAdapter(this, aboutUs,
				R.layout.listview_content_about_us, new String[] { "iv", "tv" },
				new int[] { R.id.ivPic, R.id.tvContent });

		lvAboutUs.setAdapter(saAbout);
	}

	class LvListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter was built from aboutUs in order, so position N is the Nth map; the
			// stored int is unboxed from Integer here.
			int type = (Integer) aboutUs.get(position).get("type");
			Intent intent = new Intent();
			// Every one of the seven types added in initLvData has a case; for example, tapping
			// the second row gives R.string.a_help, so helpUrl is put into webUrl and WebActivity
			// opens with the help title.
			switch (type) {
			case R.string.a_declare:
				// The address goes through the static MyGlobal.webUrl rather than the intent, so
				// it is assigned before startActivity.
				MyGlobal.webUrl = MyGlobal.declareUrl;

				intent.putExtra("title", AboutActivity.this
						.getString(R.string.a_declare));
				intent.setClass(AboutActivity.this, WebActivity.class);
				startActivity(intent);
				break;
			case R.string.a_help:
				MyGlobal.webUrl = MyGlobal.helpUrl;

				intent.putExtra("title", AboutActivity.this
						.getString(R.string.a_help));
				intent.setClass(AboutActivity.this, WebActivity.class);
				startActivity(intent);
				break;
			case R.string.a_server:
				MyGlobal.webUrl = MyGlobal.serverUrl;

				intent.putExtra("title", AboutActivity.this
						.getString(R.string.a_server));
				intent.setClass(AboutActivity.this, WebActivity.class);
				startActivity(intent);
				break;
			case R.string.a_company:
				MyGlobal.webUrl = MyGlobal.companyUrl;

				intent.putExtra("title", AboutActivity.this
						.getString(R.string.a_company));
				intent.setClass(AboutActivity.this, WebActivity.class);
				startActivity(intent);
				break;
			case R.string.a_call:
				MyGlobal.webUrl = MyGlobal.callUsUrl;

				intent.putExtra("title", AboutActivity.this
						.getString(R.string.a_call));
				intent.setClass(AboutActivity.this, WebActivity.class);
				startActivity(intent);
				break;
			// Unlike the web rows, this case leaves MyGlobal.webUrl untouched and opens
			// SubmitIdeaActivity with only a title.
			case R.string.a_idea:

				intent.putExtra("title", AboutActivity.this
						.getString(R.string.a_idea));
				intent.setClass(AboutActivity.this, SubmitIdeaActivity.class);
				startActivity(intent);
				break;
			case R.string.a_share:
				showShare();

				break;
			// No row in aboutUs carries a type outside the cases above.
			default:
				break;
			}
		}

	}

	/**
	 * The share SDK is initialised on every call, before the OnekeyShare object is configured and
	 * shown.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("名医诊所：开启“互联网+”慢病管理新模式");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(MyGlobal.shareURL);
		// text是分享文本
		oks.setText("名医诊所");
		// The image and link come from MyGlobal, while the title and text are fixed strings.
		oks.setImageUrl(MyGlobal.sharePic);
		oks.setUrl(MyGlobal.shareURL);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(MyGlobal.shareURL);

		// 启动分享GUI
		oks.show(this);
	}
}
