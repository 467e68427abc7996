/*
 * Reuses the web screen unchanged and only overrides the title after the parent's onCreate has set
 * it from the intent.
 */
package com.alralix.awjkdoctor.activity;

import android.os.Bundle;

public class WebVideoSetActivity extends WebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTitle(getString(R.string.my_video_bespoke_set));
    }
}
