// Stand-in for androidx LinearLayoutManager: lays all items out in one column (or row), optionally from the end.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private int mOrientation;
    private boolean mReverseLayout;
    /** How far the content is scrolled from its start (top, or bottom when reversed), in pixels. */
    private int mScrollOffset;
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    /**
     * The androidx constructor also applies app:stackFromEnd from the same attributes. This stub
     * reads only android:orientation and app:reverseLayout, so stackFromEnd is ignored here.
     */
    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context,
                attrs == null ? VERTICAL : attrs.getAttributeIntValue(ANDROID_NS, "orientation", VERTICAL),
                attrs != null && attrs.getAttributeBooleanValue(APP_NS, "reverseLayout", false));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < state.getItemCount(); i++) {
            addView(recycler.getViewForPosition(i));
        }
        recycler.recycleScrap();
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        if (mRecyclerView != null && mRecyclerView.getWidth() > 0) {
            layoutChildViews();
        }
    }

    private boolean vertical() {
        return mOrientation == VERTICAL;
    }

    /** Extent of a measured child along the list, with margins and decoration offsets. */
    private int extent(View child) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        Rect insets = mRecyclerView.getItemDecorInsets(child);
        return vertical()
                ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + insets.top + insets.bottom
                : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + insets.left + insets.right;
    }

    private void measureChild(View child, int widthSpec, int heightSpec) {
        RecyclerView rv = mRecyclerView;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        Rect insets = rv.getItemDecorInsets(child);
        int usedW = rv.getPaddingLeft() + rv.getPaddingRight() + lp.leftMargin + lp.rightMargin + insets.left + insets.right;
        int usedH = rv.getPaddingTop() + rv.getPaddingBottom() + lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
        // Along the list the items take the size they want; across it they follow the RecyclerView.
        int childW = vertical()
                ? ViewGroup.getChildMeasureSpec(widthSpec, usedW, lp.width)
                : alongSpec(widthSpec, usedW, lp.width);
        int childH = vertical()
                ? alongSpec(heightSpec, usedH, lp.height)
                : ViewGroup.getChildMeasureSpec(heightSpec, usedH, lp.height);
        child.measure(childW, childH);
    }

    private static int alongSpec(int parentSpec, int used, int childDimension) {
        if (childDimension >= 0) {
            return View.MeasureSpec.makeMeasureSpec(childDimension, View.MeasureSpec.EXACTLY);
        }
        int size = Math.max(0, View.MeasureSpec.getSize(parentSpec) - used);
        if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT && View.MeasureSpec.getMode(parentSpec) == View.MeasureSpec.EXACTLY) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    void onMeasure(int widthSpec, int heightSpec) {
        RecyclerView rv = mRecyclerView;
        int along = 0;
        int across = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthSpec, heightSpec);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            Rect insets = rv.getItemDecorInsets(child);
            along += extent(child);
            across = Math.max(across, vertical()
                    ? child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + insets.left + insets.right
                    : child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + insets.top + insets.bottom);
        }
        int padW = rv.getPaddingLeft() + rv.getPaddingRight();
        int padH = rv.getPaddingTop() + rv.getPaddingBottom();
        int wantW = (vertical() ? across : along) + padW;
        int wantH = (vertical() ? along : across) + padH;
        rv.setMeasuredSize(View.resolveSize(Math.max(wantW, rv.minimumWidth()), widthSpec),
                View.resolveSize(Math.max(wantH, rv.minimumHeight()), heightSpec));
    }

    @Override
    void layoutChildViews() {
        RecyclerView rv = mRecyclerView;
        int start = vertical() ? rv.getPaddingTop() : rv.getPaddingLeft();
        int end = vertical() ? rv.getHeight() - rv.getPaddingBottom() : rv.getWidth() - rv.getPaddingRight();
        int total = 0;
        int[] offsets = new int[getChildCount()];
        for (int i = 0; i < getChildCount(); i++) {
            offsets[i] = total;
            total += extent(getChildAt(i));
        }
        int maxScroll = Math.max(0, total - (end - start));
        int oldScroll = mScrollOffset;
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getPosition(getChildAt(i)) == mPendingScrollPosition) {
                    mScrollOffset = offsets[i];
                }
            }
            mPendingScrollPosition = RecyclerView.NO_POSITION;
        }
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxScroll));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            Rect insets = rv.getItemDecorInsets(child);
            int e = extent(child);
            int itemStart = mReverseLayout ? end - offsets[i] - e + mScrollOffset : start + offsets[i] - mScrollOffset;
            if (vertical()) {
                int left = rv.getPaddingLeft() + lp.leftMargin + insets.left;
                int top = itemStart + lp.topMargin + insets.top;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                int left = itemStart + lp.leftMargin + insets.left;
                int top = rv.getPaddingTop() + lp.topMargin + insets.top;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        if (mScrollOffset != oldScroll) {
            int delta = mReverseLayout ? oldScroll - mScrollOffset : mScrollOffset - oldScroll;
            rv.dispatchOnScrolled(vertical() ? 0 : delta, vertical() ? delta : 0);
        }
        rv.invalidate();
    }

    @Override
    int scrollMetric(boolean vertical, int which) {
        if (vertical != vertical() || mRecyclerView == null) {
            return 0;
        }
        RecyclerView rv = mRecyclerView;
        int extent = vertical ? rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom()
                : rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            range += extent(getChildAt(i));
        }
        range = Math.max(range, extent);
        switch (which) {
            case 0:
                return mReverseLayout ? Math.max(0, range - extent - mScrollOffset) : mScrollOffset;
            case 1:
                return extent;
            default:
                return range;
        }
    }

    /**
     * Adapter position of the first (or last) child inside the visible area, or NO_POSITION.
     * "completely" asks for a child that is fully inside.
     */
    private int findVisible(boolean first, boolean completely) {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return RecyclerView.NO_POSITION;
        }
        int start = vertical() ? rv.getPaddingTop() : rv.getPaddingLeft();
        int end = vertical() ? rv.getHeight() - rv.getPaddingBottom() : rv.getWidth() - rv.getPaddingRight();
        int found = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cs = vertical() ? child.getTop() : child.getLeft();
            int ce = vertical() ? child.getBottom() : child.getRight();
            boolean visible = completely ? cs >= start && ce <= end && ce > cs : cs < end && ce > start;
            if (visible) {
                int position = getPosition(child);
                if (found == RecyclerView.NO_POSITION || (first ? position < found : position > found)) {
                    found = position;
                }
            }
        }
        return found;
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisible(true, true);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false, false);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return findVisible(false, true);
    }
}
