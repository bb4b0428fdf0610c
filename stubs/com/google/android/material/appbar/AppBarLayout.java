// Stand-in for material AppBarLayout: a vertical LinearLayout for the top bars that tells listeners its vertical offset.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {

    private final List<OnOffsetChangedListener> mListeners = new ArrayList<>();
    /** How far the bar is scrolled up (0 or negative); this stand-in is never scrolled, so it stays 0. */
    private int mOffset;
    private Integer mLastDispatchedOffset;

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        mLastDispatchedOffset = null;
    }

    /**
     * How far the bar can scroll up: the summed height of its leading children that scroll off. This stand-in
     * keeps no scroll flags (no layout sets app:layout_scrollFlags), so no child scrolls off and the range is 0.
     */
    public int getTotalScrollRange() {
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mLastDispatchedOffset == null || mLastDispatchedOffset != mOffset) {
            mLastDispatchedOffset = mOffset;
            for (OnOffsetChangedListener listener : new ArrayList<>(mListeners)) {
                listener.onOffsetChanged(this, mOffset);
            }
        }
    }

    /** Told when the bar's vertical offset changes (and once after it is laid out). */
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
