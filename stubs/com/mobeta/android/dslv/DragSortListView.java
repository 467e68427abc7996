package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alralix.awjkdoctor.activity.R;

/**
 * Stand-in for DragSortListView (com.mobeta.android.dslv.DragSortListView): a ListView whose rows
 * are dragged by their handle view (the drag_handle_id attribute); letting go over another row
 * calls the DropListener with both positions. Touches elsewhere scroll and click as usual. The
 * other attributes (animation, floating view, removal) are not used.
 */
public class DragSortListView extends ListView
{
	public interface DropListener
	{
		void drop(int from, int to);
	}

	private final int handleId;
	private DropListener dropListener;
	private int from = INVALID_POSITION;

	public DragSortListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
		handleId = array.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
		array.recycle();
	}

	public void setDropListener(DropListener listener)
	{
		this.dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			from = handlePosition((int) event.getX(), (int) event.getY());
		return from != INVALID_POSITION || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (from == INVALID_POSITION)
			return super.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP)
		{
			int to = pointToPosition((int) event.getX(), (int) event.getY());
			if (to != INVALID_POSITION && to != from && dropListener != null)
				dropListener.drop(from, to);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			from = INVALID_POSITION;
		return true;
	}

	/** the row position whose handle is under (x, y), or INVALID_POSITION */
	private int handlePosition(int x, int y)
	{
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION)
			return INVALID_POSITION;
		View handle = getChildAt(position - getFirstVisiblePosition()).findViewById(handleId);
		if (handle == null)
			return INVALID_POSITION;
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y) ? position : INVALID_POSITION;
	}
}
