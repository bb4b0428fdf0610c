package de.weldetia.stashcat.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * ViewPager for zoomable pages (the gallery): a multi-touch gesture that the page hands back
 * half-done can make the pager's touch handling throw "pointerIndex out of range"; such an event
 * is dropped instead of ending the app.
 */
public class ViewPagerFixed extends ViewPager {

    private static final String TAG = "ViewPagerFixed";

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            StashLogger.warn(TAG, "touch event dropped", e);
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the page instead of intercepting it.
            StashLogger.warn(TAG, "touch event dropped", e);
            return false;
        }
    }
}
