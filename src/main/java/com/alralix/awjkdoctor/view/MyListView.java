/*
 * A ListView with a pull-down header. The header is inflated, measured and added as a
 * non-selectable first row, then hidden by a negative top padding equal to its height.
 * onTouchEvent follows a pull from the top of the list through four states, and changeHeaderView
 * redraws the arrow, spinner, text and padding for each state. Releasing past the header's height
 * calls OnRefreshListener.onRefresh, and the header stays open until onRefreshComplete.
 */
package com.alralix.awjkdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alralix.awjkdoctor.activity.R;

/**
 * 下拉刷新列表。第一行是刷新头，所以数据行的position要减1
 */
public class MyListView extends ListView {

	private static final int DONE = 0;// 收起
	private static final int PULL_TO_REFRESH = 1;// 下拉中，未到松开刷新的距离
	private static final int RELEASE_TO_REFRESH = 2;// 松开即刷新
	private static final int REFRESHING = 3;// 刷新中

	/** 手指移动距离与刷新头下拉距离之比 **/
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	/**
	 * Measured once in the constructor, and never recomputed afterwards.
	 */
	private int headContentHeight;

	private int state = DONE;
	/**
	 * Set only while the list shows its first row, so drags in the middle of the list never start
	 * a refresh.
	 */
	private boolean isRecored;// 是否记下了下拉的起点
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.listview_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// Measured with no limits so its natural height is known before any layout pass.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Passing false keeps the header from being selected or clicked as a row.
		addHeaderView(headView, null, false);
		// state starts at DONE, so this hides the header at once.
		changeHeaderView();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began further down starts recording once the list reaches its top, and
			// measures from that point.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// With an 80 px header, moving 200 px gives pull 100, RELEASE_TO_REFRESH and top
				// padding 20; moving 100 px gives pull 50, PULL_TO_REFRESH and padding -30.
				int pull = (y - startY) / RATIO;
				if (pull > 0) {
					state = pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeaderView();
					headView.setPadding(0, pull - headContentHeight, 0, 0);
				} else if (state != DONE) {
					state = DONE;
					changeHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like a release, so an interrupted pull past the threshold
			// still refreshes.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				} else {
					// Without a listener the header closes again straight away.
					onRefreshComplete();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			isRecored = false;
			break;
		}
		// The base ListView still receives every event, so normal scrolling carries on during a
		// pull.
		return super.onTouchEvent(event);
	}

	/**
	 * 按状态设置刷新头的内容和位置
	 */
	private void changeHeaderView() {
		switch (state) {
		case PULL_TO_REFRESH:
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(state == RELEASE_TO_REFRESH ? R.string.release_to_refresh : R.string.pull_to_refresh);
			break;
		case REFRESHING:
			// Zero padding shows the whole header while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.refreshing);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
