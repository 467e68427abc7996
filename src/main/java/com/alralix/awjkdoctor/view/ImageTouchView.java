/*
 * An ImageView that draws through its own Matrix. setImageDrawable fits each new image, centred,
 * into the screen size set by the owner. onTouchEvent turns one-finger drags into translation and
 * two-finger spreads into scaling about the fingers' midpoint. Each gesture starts from a snapshot
 * in savedMatrix. A touch that never passes the slop and never becomes a pinch counts as a click.
 */
package com.alralix.awjkdoctor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 全屏看图：单指拖动，双指缩放，轻点一下触发点击（PublicActivity借此关闭）
 */
public class ImageTouchView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/** 所在界面 **/
	private Activity mActivity;
	/** 可显示区域的宽高 **/
	private int screen_W, screen_H;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	/**
	 * Set once a drag passes touchSlop or a pinch starts, and checked on release to tell a tap
	 * from a gesture.
	 */
	private boolean moved;
	private int touchSlop;

	public ImageTouchView(Context context) {
		this(context, null);
	}

	public ImageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 新图片居中，完整显示在屏幕内（父类构造时matrix还未创建）
		if (matrix != null) {
			fitCenter(drawable);
		}
	}

	private void fitCenter(Drawable d) {
		matrix.reset();
		// Uses the sizes given through setScreen_W and setScreen_H when they are positive, else
		// the view's own size; before layout that is 0, and the image is left unscaled with an
		// identity matrix.
		float vw = screen_W > 0 ? screen_W : getWidth();
		float vh = screen_H > 0 ? screen_H : getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			// Fits inside both sides: a 540x540 image in 1080x1920 gets scale min(2, 3.56) = 2,
			// becomes 1080x1080 and is moved down by (1920 - 1080) / 2 = 420.
			float scale = Math.min(vw / dw, vh / dh);
			matrix.setScale(scale, scale);
			matrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Pinches with fingers under 10 px apart are ignored, which also keeps the later ratio
			// from dividing by a near-zero distance.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
				// Marking a pinch as moved stops the last finger's release from counting as a
				// click.
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				if (!moved && Math.hypot(dx, dy) > touchSlop) {
					moved = true;
				}
				if (moved) {
					// Rebuilds from the snapshot on each move, so offsets do not add up across
					// events.
					matrix.set(savedMatrix);
					matrix.postTranslate(dx, dy);
				}
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Fingers spreading from 100 to 150 px give a scale of 1.5, applied around the
					// midpoint saved when the pinch began.
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				performClick();
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the gesture, and the remaining finger does nothing
			// until a new ACTION_DOWN.
			mode = NONE;
			break;
		}
		setImageMatrix(matrix);
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.hypot(x, y);
	}
}
