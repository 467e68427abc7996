/*
 * Exercises MyListView's pull-to-refresh header with synthetic touch drags. It covers a full pull
 * without a listener, a short pull, a full pull that calls the listener once, and
 * onRefreshComplete resetting the tip text.
 */
package com.alralix.awjkdoctor.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {

	/**
	 * The touch goes down at y 0, moves to toY and lifts there, so toY is the whole pull distance.
	 */
	private static void drag(MyListView lv, int toY) {
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void headerRowComesFirstAndAFullPullRefreshesUntilComplete() {
		MyListView lv = new MyListView(RuntimeEnvironment.getApplication());
		lv.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] { "a" }));
		// Position 0 is the header row, so the adapter's only item sits at 1.
		assertEquals("a", lv.getItemAtPosition(1));
		TextView tips = (TextView) lv.findViewById(R.id.head_tipsTextView);
		final int[] refreshes = { 0 };
		drag(lv, 500);// 没有监听也不出错，收起
		assertEquals("下拉刷新", tips.getText().toString());
		lv.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		drag(lv, 10);// 距离不够，不刷新
		assertEquals(0, refreshes[0]);
		drag(lv, 500);
		assertEquals(1, refreshes[0]);
		// The tip stays on the refreshing text until onRefreshComplete, which returns it to the
		// pull tip.
		assertEquals("正在刷新...", tips.getText().toString());
		lv.onRefreshComplete();
		assertEquals("下拉刷新", tips.getText().toString());
	}
}
