/*
 * Gesture callbacks for RecyclerTouchListener's detector, which decide when a tap is reported and
 * which row gets a long press.
 */
package de.weldetia.stashcat.adapters;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ThumbnailAdapter.RecyclerTouchListener listener;
	final RecyclerView recyclerView;
	final ThumbnailAdapter.ClickListener clickListener;

	TouchGestureListener(ThumbnailAdapter.RecyclerTouchListener recyclerTouchListener, RecyclerView recyclerView, ThumbnailAdapter.ClickListener clickListener) {
		listener = recyclerTouchListener;
		this.recyclerView = recyclerView;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
		if (child != null && clickListener != null) {
			clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
		}
	}
}
