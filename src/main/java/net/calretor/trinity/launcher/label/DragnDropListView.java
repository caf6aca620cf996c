/*
 * Drag state lives in two positions. A touch on a visible llSort handle records the selected row,
 * moves update the hover row, and the drop moves the item in the ArrayAdapter and then reports the
 * stop position. Each change is also pushed to the SortableAdapter, and endDrag resets both sides
 * so the next DOWN starts clean. The adapter must be both an ArrayAdapter and a SortableAdapter,
 * because the drop casts it to each.
 */
package net.calretor.trinity.launcher.label;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.calretor.skyfishfree.R;

/**
 * ListView whose rows can be reordered by dragging their sort handle (llSort) while sort mode is
 * on. Outside sort mode it is a plain ListView.
 *
 * The adapter is an ArrayAdapter that implements {@link SortableAdapter}: on the drop the row is
 * moved in the adapter and the adapter is told the stop position so that it saves the new order.
 */
public class DragnDropListView extends ListView {

	/**
	 * Adapter side of a drag: the dragged row, the row under the finger and the drop.
	 */
	public interface SortableAdapter {
		void setSelectedPosition(int position);

		void setHoverPosition(int position);

		/**
		 * @param position  the position the row was dropped at
		 * @param v         the dragged row's view (its tag is the row's item)
		 */
		void setStopPosition(int position, View v);
	}

	private boolean _isSortMode = false;
	// Position of the dragged row, INVALID_POSITION when no drag is running.
	private int _selectedPosition = INVALID_POSITION;
	/**
	 * The last row the finger was over during a drag; a drop off the rows falls back to it. It
	 * equals the selected row until a move lands on another row.
	 */
	private int _hoverPosition = INVALID_POSITION;

	public DragnDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSortMode(boolean isSortMode) {
		_isSortMode = isSortMode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch on a sort handle belongs to the list, not to the row's views.
		if (_isSortMode && ev.getAction() == MotionEvent.ACTION_DOWN
				&& getHandlePosition((int) ev.getX(), (int) ev.getY()) != INVALID_POSITION) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!_isSortMode) {
			return super.onTouchEvent(ev);
		}
		// The cast happens only in sort mode, so an adapter that is not a SortableAdapter works
		// only while sort mode is off.
		SortableAdapter adapter = (SortableAdapter) getAdapter();
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int position = getHandlePosition(x, y);
			if (position != INVALID_POSITION) {
				_selectedPosition = position;
				_hoverPosition = position;
				adapter.setSelectedPosition(position);
				return true;
			}
			// A DOWN off every handle goes to ListView for the usual tap and scroll handling, as
			// does any event while no drag is running.
			break;
		case MotionEvent.ACTION_MOVE:
			if (_selectedPosition != INVALID_POSITION) {
				int hover = pointToPosition(x, y);
				// Moves between rows or past the last row leave the previous hover in place.
				if (hover != INVALID_POSITION) {
					_hoverPosition = hover;
					adapter.setHoverPosition(hover);
				}
				// The move is consumed so the list does not scroll while a row is dragged.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (_selectedPosition != INVALID_POSITION) {
				// A drop outside the rows counts as a drop on the last hovered row.
				int stop = pointToPosition(x, y);
				if (stop == INVALID_POSITION) {
					stop = _hoverPosition;
				}
				// The dragged row's view is taken before moveItem changes the adapter, so it still
				// belongs to the dragged item when the adapter receives it.
				View row = getChildAt(_selectedPosition - getFirstVisiblePosition());
				// For example, with rows a,b,c,d,e,f,g and c dragged from 2 onto 5, removing c
				// gives a,b,d,e,f,g, and inserting at 5 gives a,b,d,e,f,c,g. So c ends at the stop
				// position.
				moveItem(_selectedPosition, stop);
				adapter.setStopPosition(stop, row);
				endDrag(adapter);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (_selectedPosition != INVALID_POSITION) {
				// A cancelled gesture clears the drag with no move and no stop call.
				endDrag(adapter);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Returns the position of the row whose sort handle is at (x, y), or INVALID_POSITION.
	 */
	private int getHandlePosition(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return INVALID_POSITION;
		}
		// The child views are only the visible rows, so the child index is the position minus the
		// first visible position.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.llSort);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return INVALID_POSITION;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		// The drawing rect is in the handle's own coordinates. Offsetting it into the list's
		// coordinates lets it be compared with the touch point: a handle at x 400 inside a row
		// whose top is at y 120 gets left 400 and top 120.
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y) ? position : INVALID_POSITION;
	}

	@SuppressWarnings("unchecked")
	private void moveItem(int from, int to) {
		if (from == to) {
			return;
		}
		ArrayAdapter<Object> items = (ArrayAdapter<Object>) getAdapter();
		Object item = items.getItem(from);
		// remove shifts every later item up by one, and insert then places the item at the target
		// index of the shortened list.
		items.remove(item);
		items.insert(item, to);
	}

	private void endDrag(SortableAdapter adapter) {
		_selectedPosition = INVALID_POSITION;
		_hoverPosition = INVALID_POSITION;
		adapter.setSelectedPosition(INVALID_POSITION);
		adapter.setHoverPosition(INVALID_POSITION);
	}
}
