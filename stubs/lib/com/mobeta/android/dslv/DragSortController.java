// Stand-in for the DragSortListView library's com.mobeta.android.dslv.DragSortController (not served by a registry):
// touch down on a row's drag handle, lift on another row, and the list's drop listener gets (from, to).
package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/** Starts and ends the drags of a DragSortListView from its touches. */
public class DragSortController implements View.OnTouchListener
{
	/** Drag init mode: the drag starts when the drag handle is touched. */
	public static final int ON_DOWN = 0;
	/** Remove mode: a row is removed by flinging it sideways. */
	public static final int FLING_REMOVE = 1;

	private final DragSortListView list;
	private int dragHandleId = 0;
	private int clickRemoveId = 0;
	private boolean removeEnabled = false;
	private boolean sortEnabled = true;
	private int dragInitMode = ON_DOWN;
	private int removeMode = FLING_REMOVE;
	private int dragFrom = AdapterView.INVALID_POSITION;

	public DragSortController(DragSortListView list)
	{
		this.list = list;
	}

	public void setDragHandleId(int id)
	{
		dragHandleId = id;
	}

	public void setClickRemoveId(int id)
	{
		clickRemoveId = id;
	}

	public void setRemoveEnabled(boolean enabled)
	{
		// Only stored here, so rows are never removed whatever the remove mode or click-remove id,
		// while the real controller removes them.
		removeEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled)
	{
		sortEnabled = enabled;
	}

	public void setDragInitMode(int mode)
	{
		// Only ON_DOWN starts a drag here, and other init modes never do.
		dragInitMode = mode;
	}

	public void setRemoveMode(int mode)
	{
		removeMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev)
	{
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				dragFrom = AdapterView.INVALID_POSITION;
				if (sortEnabled && list.isDragEnabled() && dragInitMode == ON_DOWN)
				{
					int position = list.pointToPosition(x, y);
					if (position != AdapterView.INVALID_POSITION && onDragHandle(position, x, y))
					{
						dragFrom = position;
					}
				}
				return dragFrom != AdapterView.INVALID_POSITION;
			case MotionEvent.ACTION_MOVE:
				return dragFrom != AdapterView.INVALID_POSITION;
			case MotionEvent.ACTION_UP:
				if (dragFrom == AdapterView.INVALID_POSITION)
				{
					return false;
				}
				// the row the finger was lifted on; above the rows the first shown, below them the last
				int to = list.getLastVisiblePosition();
				for (int i = list.getChildCount() - 1; i >= 0; i--)
				{
					if (y < list.getChildAt(i).getBottom())
					{
						to = list.getFirstVisiblePosition() + i;
					}
				}
				int from = dragFrom;
				dragFrom = AdapterView.INVALID_POSITION;
				// The drop happens only on lift, with no floating row or live reordering while
				// dragging, unlike the real list.
				list.drop(from, to);
				return true;
			default:
				dragFrom = AdapterView.INVALID_POSITION;
				return false;
		}
	}

	/** Whether (x, y) of the list lies on the drag handle of the row at position (the whole row without a handle id). */
	private boolean onDragHandle(int position, int x, int y)
	{
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		View handle = row == null || dragHandleId == 0 ? row : row.findViewById(dragHandleId);
		if (handle == null)
		{
			return false;
		}
		Rect bounds = new Rect();
		handle.getDrawingRect(bounds);
		list.offsetDescendantRectToMyCoords(handle, bounds);
		return bounds.contains(x, y);
	}
}
