// Stand-in for MaterialScrollBar's DragScrollBar: a thin bar beside a RecyclerView whose handle follows the list and can be dragged to scroll it.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The 48 dp handle's top is the first visible item's position over (item count minus visible
 * children), clamped to 0–1, times the free track height. A touch or drag maps y over the bar's
 * height to an item: with 101 items, a quarter of the way down gives round(0.25 × 100) = 25,
 * scrolled to, with the bubble set left of the bar at that height; lifting or cancelling hides it.
 * setIndicator adds the bubble only if the bar already has a parent.
 */
public class DragScrollBar extends View {

    private final Paint trackPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleHeight;
    private RecyclerView recyclerView;
    private AlphabetIndicator indicator;
    private boolean indicatorAddSpace;

    public DragScrollBar(Context context) {
        this(context, null);
    }

    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.argb(40, 0, 0, 0));
        handlePaint.setColor(Color.GRAY);
        handleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
    }

    /** Attaches the bar to the list it scrolls. */
    public DragScrollBar setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
        return this;
    }

    /** The bubble is put into the bar's parent and shown while dragging. */
    public DragScrollBar setIndicator(AlphabetIndicator indicator, boolean addSpace) {
        if (this.indicator != null && this.indicator.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.indicator.getParent()).removeView(this.indicator);
        }
        this.indicator = indicator;
        this.indicatorAddSpace = addSpace;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(indicator, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    private int itemCount() {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** How far down the list is scrolled, from the first visible item (0 to 1). */
    private float progress() {
        int count = itemCount();
        if (count <= 1 || recyclerView.getChildCount() == 0) {
            return 0f;
        }
        int visible = recyclerView.getChildCount();
        int first = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        return Math.max(0f, Math.min(1f, first / (float) Math.max(1, count - visible)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        float top = progress() * (getHeight() - handleHeight);
        canvas.drawRect(0, top, getWidth(), top + handleHeight, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = itemCount();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float fraction = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
                int position = Math.round(fraction * (count - 1));
                recyclerView.scrollToPosition(position);
                if (indicator != null) {
                    indicator.show(recyclerView.getAdapter(), position);
                    float space = indicatorAddSpace ? getWidth() : 0;
                    indicator.setX(getX() - indicator.getWidth() - space);
                    indicator.setY(getY() + fraction * (getHeight() - indicator.getHeight()));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indicator != null) {
                    indicator.setVisibility(GONE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
