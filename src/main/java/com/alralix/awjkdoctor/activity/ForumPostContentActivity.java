/*
 * Reuses the question detail screen for a forum post and adds the section id. The reply button
 * opens SubmitPostActivity for this question and section, and a missing sfID closes the screen.
 */
package com.alralix.awjkdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alralix.awjkdoctor.tools.MyGlobal;

public class ForumPostContentActivity extends QuestionParticularActivity {

	private String sfID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the inherited screen has the picture URL while it builds.
		super.setPicURL(MyGlobal.getPicUrl);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.fpc_title));
		buttonRes.setOnClickListener(this);

		sfID = getIntent().getStringExtra("sfID");
		if (sfID == null) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonRes:
			Intent intent = new Intent();
			intent.putExtra("qID", qID);
			intent.putExtra("sfID", sfID);
			intent.setClass(this, SubmitPostActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

}
