// Stand-in for the DragSortListView library's com.mobeta.android.dslv.DragSortListView (not served by a registry):
// a ListView whose rows its DragSortController moves; the drop is reported to the DropListener.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView whose rows can be dragged to another position (see DragSortController). */
public class DragSortListView extends ListView
{
	/** Told that the row at adapter position from was dropped at position to. */
	public interface DropListener
	{
		void drop(int from, int to);
	}

	/** Told that the row at adapter position which was removed. */
	public interface RemoveListener
	{
		/**
		 * Never called by this stub.
		 */
		void remove(int which);
	}

	private DragSortController floatViewManager;
	private DropListener dropListener;
	private boolean dragEnabled = true;

	public DragSortListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setFloatViewManager(DragSortController manager)
	{
		// Stored but never used here, because the controller acts only as the list's touch
		// listener.
		floatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled)
	{
		dragEnabled = enabled;
	}

	public boolean isDragEnabled()
	{
		return dragEnabled;
	}

	public void setDropListener(DropListener listener)
	{
		dropListener = listener;
	}

	/** A drag ended: list positions from and to, reported as adapter positions. */
	void drop(int from, int to)
	{
		if (dropListener != null)
		{
			dropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
		}
	}
}
