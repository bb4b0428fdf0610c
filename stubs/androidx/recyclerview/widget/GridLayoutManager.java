// Stand-in for androidx GridLayoutManager: lays the items out in spanCount equal columns, row after row from the top.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class GridLayoutManager extends LinearLayoutManager {

    private final int mSpanCount;
    /** How far the rows are scrolled up from the top, in pixels. */
    private int mScrollOffset;
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        mSpanCount = spanCount;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        if (mRecyclerView != null && mRecyclerView.getWidth() > 0) {
            // Lays out at once, unlike the library, which only asks for a new layout pass.
            layoutChildViews();
        }
    }

    /** Width of one column, from the RecyclerView's width (spec size while measuring). */
    private int columnWidth(int totalWidth) {
        RecyclerView rv = mRecyclerView;
        // The pixels left over by this division stay unused at the right in this stub, unlike the
        // library, which spreads them over the columns, so its columns can differ by one pixel.
        return Math.max(0, totalWidth - rv.getPaddingLeft() - rv.getPaddingRight()) / mSpanCount;
    }

    private void measureChild(View child, int columnWidth) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        Rect insets = mRecyclerView.getItemDecorInsets(child);
        int usedW = lp.leftMargin + lp.rightMargin + insets.left + insets.right;
        int childW = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY), usedW, lp.width);
        int childH = lp.height >= 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        child.measure(childW, childH);
    }

    private int rowExtent(View child) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        Rect insets = mRecyclerView.getItemDecorInsets(child);
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
    }

    /** Top of each row (relative to the first) and, at the end, the total height; children must be measured. */
    private int[] rowTops() {
        int rows = (getChildCount() + mSpanCount - 1) / mSpanCount;
        int[] tops = new int[rows + 1];
        for (int row = 0; row < rows; row++) {
            int height = 0;
            for (int i = row * mSpanCount; i < Math.min(getChildCount(), (row + 1) * mSpanCount); i++) {
                height = Math.max(height, rowExtent(getChildAt(i)));
            }
            tops[row + 1] = tops[row] + height;
        }
        return tops;
    }

    @Override
    void onMeasure(int widthSpec, int heightSpec) {
        RecyclerView rv = mRecyclerView;
        int width = View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.UNSPECIFIED
                ? rv.minimumWidth() : View.MeasureSpec.getSize(widthSpec);
        int columnWidth = columnWidth(width);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), columnWidth);
        }
        int[] tops = rowTops();
        int wantH = tops[tops.length - 1] + rv.getPaddingTop() + rv.getPaddingBottom();
        rv.setMeasuredSize(View.resolveSize(Math.max(width, rv.minimumWidth()), widthSpec),
                View.resolveSize(Math.max(wantH, rv.minimumHeight()), heightSpec));
    }

    @Override
    void layoutChildViews() {
        RecyclerView rv = mRecyclerView;
        int columnWidth = columnWidth(rv.getWidth());
        int start = rv.getPaddingTop();
        int[] tops = rowTops();
        int maxScroll = Math.max(0, tops[tops.length - 1] - (rv.getHeight() - rv.getPaddingBottom() - start));
        int oldScroll = mScrollOffset;
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getPosition(getChildAt(i)) == mPendingScrollPosition) {
                    // The target's row is put at the top of the view, then clamped, unlike the
                    // library's scrollToPosition, which scrolls only as far as needed to make the
                    // item visible.
                    mScrollOffset = tops[i / mSpanCount];
                }
            }
            mPendingScrollPosition = RecyclerView.NO_POSITION;
        }
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxScroll));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            Rect insets = rv.getItemDecorInsets(child);
            int left = rv.getPaddingLeft() + (i % mSpanCount) * columnWidth + lp.leftMargin + insets.left;
            int top = start + tops[i / mSpanCount] - mScrollOffset + lp.topMargin + insets.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (mScrollOffset != oldScroll) {
            rv.dispatchOnScrolled(0, mScrollOffset - oldScroll);
        }
        rv.invalidate();
    }

    @Override
    int scrollMetric(boolean vertical, int which) {
        if (!vertical || mRecyclerView == null) {
            return 0;
        }
        RecyclerView rv = mRecyclerView;
        int extent = rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom();
        int[] tops = rowTops();
        int range = Math.max(tops[tops.length - 1], extent);
        switch (which) {
            case 0:
                return mScrollOffset;
            case 1:
                return extent;
            default:
                return range;
        }
    }
}
