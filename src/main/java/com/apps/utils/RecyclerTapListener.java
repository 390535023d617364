/*
 * Runs each touch that reaches the RecyclerView through a GestureDetector from the intercept hook.
 * When the detector reports a completed tap over a row, it calls onItemClick with that row and its
 * adapter position.
 */
package com.apps.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView row with the row's view and adapter position. Touches
 * are only watched, never consumed, so scrolling works as before.
 */
public class RecyclerTapListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private ItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerTapListener(Context context, ItemClickListener listener) {
        this.listener = listener;
        // Only onSingleTapUp answers true, so the detector reports true when a tap lifts, not
        // during drags or flings.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // The adapter position can be RecyclerView.NO_POSITION (-1) while the adapter's data
            // is changing, and a listener indexing its list must allow for that.
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    /**
     * Called only after onInterceptTouchEvent returns true, which it never does, so this stays
     * empty.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
