// Stand-in for androidx ConstraintLayout: a plain layout that places each child by its constraints to the parent, guidelines, barriers and children placed before it.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the real ConstraintLayout, which solves all constraints together, children are placed one
 * by one in child order, so a constraint to a sibling that comes later is treated as unset.
 */
public class ConstraintLayout extends ViewGroup {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (child instanceof ConstraintHelper) {
                ((ConstraintHelper) child).updatePreLayout(this);
            }
        }
        int maxWidth = 0;
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
        }
        // Wrap-content width is the widest single child plus margins and padding, not the width of
        // the solved layout, so children side by side do not widen the parent as in the real
        // layout.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize(Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec);
        // Children stretched between two anchors (width 0) or with constrained width get the room between the parent's edges.
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE) {
                continue;
            }
            int avail = Math.max(0, innerWidth - lp.leftMargin - lp.rightMargin);
            int heightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
            // Only a zero width between two anchors is stretched; a zero height stays zero, where
            // the real layout fills the room between vertical anchors.
            if (lp.width == 0 && lp.hasHorizontalPair()) {
                child.measure(MeasureSpec.makeMeasureSpec(avail, MeasureSpec.EXACTLY), heightSpec);
            } else if (lp.constrainedWidth && child.getMeasuredWidth() > avail) {
                child.measure(MeasureSpec.makeMeasureSpec(avail, MeasureSpec.AT_MOST), heightSpec);
            }
        }
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without a fixed height the content decides it: lay out against the top edge only.
            int[][] frames = place(new Integer[]{getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), null});
            int bottom = 0;
            for (int n = 0; n < frames.length; n++) {
                if (frames[n] != null) {
                    bottom = Math.max(bottom, frames[n][3] + ((LayoutParams) getChildAt(n).getLayoutParams()).bottomMargin);
                }
            }
            height = resolveSize(Math.max(bottom + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int[][] frames = place(new Integer[]{getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom()});
        for (int n = 0; n < getChildCount(); n++) {
            if (frames[n] != null) {
                getChildAt(n).layout(frames[n][0], frames[n][1], frames[n][2], frames[n][3]);
            }
        }
    }

    /**
     * Frames (left, top, right, bottom) of the children inside box (left, top, right, bottom; a null
     * bottom while the height is not known), placed in child order: a constraint to a sibling
     * counts once that sibling is placed.
     */
    private int[][] place(Integer[] box) {
        int[][] frames = new int[getChildCount()][];
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            // a gone child is a point where its constraints put it, so that constraints to it still hold
            boolean gone = child.getVisibility() == GONE;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = gone ? 0 : child.getMeasuredWidth();
            int h = gone ? 0 : child.getMeasuredHeight();
            // Start and end always mean left and right here, so a right-to-left layout direction
            // is not mirrored as it is in the real layout.
            Integer start = lp.startToStart != LayoutParams.UNSET ? edge(frames, box, lp.startToStart, 0)
                    : lp.startToEnd != LayoutParams.UNSET ? edge(frames, box, lp.startToEnd, 2) : null;
            Integer end = lp.endToStart != LayoutParams.UNSET ? edge(frames, box, lp.endToStart, 0)
                    : lp.endToEnd != LayoutParams.UNSET ? edge(frames, box, lp.endToEnd, 2) : null;
            int left = position(start, end, w, lp.leftMargin, lp.rightMargin, lp.horizontalBias, box[0]);
            Integer top = lp.topToTop != LayoutParams.UNSET ? edge(frames, box, lp.topToTop, 1)
                    : lp.topToBottom != LayoutParams.UNSET ? edge(frames, box, lp.topToBottom, 3) : null;
            Integer bottom = lp.bottomToTop != LayoutParams.UNSET ? edge(frames, box, lp.bottomToTop, 1)
                    : lp.bottomToBottom != LayoutParams.UNSET ? edge(frames, box, lp.bottomToBottom, 3) : null;
            int topPos = position(top, bottom, h, lp.topMargin, lp.bottomMargin, lp.verticalBias, box[1]);
            frames[n] = new int[]{left, topPos, left + w, topPos + h};
        }
        return frames;
    }

    /**
     * Edge (0 left, 1 top, 2 right, 3 bottom) of an anchor: the parent's, a guideline's or barrier's
     * line, or a placed sibling's edge. Null while the sibling is not placed, or when unknown.
     */
    private Integer edge(int[][] frames, Integer[] box, int anchorId, int side) {
        if (anchorId == LayoutParams.PARENT_ID || anchorId == getId()) {
            return box[side];
        }
        View anchor = findChildById(anchorId);
        if (anchor instanceof Guideline) {
            return ((Guideline) anchor).position(box);
        }
        if (anchor instanceof Barrier) {
            return ((Barrier) anchor).position(this, frames);
        }
        if (anchor == null || frames[indexOfChild(anchor)] == null) {
            return null;
        }
        return frames[indexOfChild(anchor)][side];
    }

    private static int position(Integer start, Integer end, int size, int marginStart, int marginEnd, float bias, int fallback) {
        if (start != null && end != null) {
            int from = start + marginStart;
            int to = end - marginEnd;
            return from + Math.round((to - from - size) * bias);
        }
        if (start != null) {
            return start + marginStart;
        }
        if (end != null) {
            return end - marginEnd - size;
        }
        return fallback + marginStart;
    }

    View findChildById(int id) {
        for (int n = 0; n < getChildCount(); n++) {
            if (getChildAt(n).getId() == id) {
                return getChildAt(n);
            }
        }
        return null;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /**
     * Constraints of a child: the *To* fields hold view ids, PARENT_ID for the parent.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;

        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToTop = UNSET;
        public int bottomToBottom = UNSET;
        public int startToEnd = UNSET;
        public int startToStart = UNSET;
        public int endToStart = UNSET;
        public int endToEnd = UNSET;
        public float horizontalBias = 0.5f;
        public boolean constrainedWidth;
        public int verticalChainStyle;
        float verticalBias = 0.5f;
        int guideBegin = UNSET;
        int guideEnd = UNSET;
        float guidePercent = UNSET;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int n = 0; attrs != null && n < attrs.getAttributeCount(); n++) {
                String name = attrs.getAttributeName(n);
                int attrId = name.startsWith("layout_constrain")
                        ? c.getResources().getIdentifier(name, "attr", c.getPackageName()) : 0;
                if (attrId == 0) {
                    continue;
                }
                TypedArray a = c.obtainStyledAttributes(attrs, new int[]{attrId});
                switch (name) {
                    case "layout_constraintTop_toTopOf": topToTop = a.getResourceId(0, PARENT_ID); break;
                    case "layout_constraintTop_toBottomOf": topToBottom = a.getResourceId(0, PARENT_ID); break;
                    case "layout_constraintBottom_toTopOf": bottomToTop = a.getResourceId(0, PARENT_ID); break;
                    case "layout_constraintBottom_toBottomOf": bottomToBottom = a.getResourceId(0, PARENT_ID); break;
                    case "layout_constraintStart_toEndOf":
                    case "layout_constraintLeft_toRightOf": startToEnd = a.getResourceId(0, PARENT_ID); break;
                    case "layout_constraintStart_toStartOf":
                    case "layout_constraintLeft_toLeftOf": startToStart = a.getResourceId(0, PARENT_ID); break;
                    case "layout_constraintEnd_toStartOf":
                    case "layout_constraintRight_toLeftOf": endToStart = a.getResourceId(0, PARENT_ID); break;
                    case "layout_constraintEnd_toEndOf":
                    case "layout_constraintRight_toRightOf": endToEnd = a.getResourceId(0, PARENT_ID); break;
                    case "layout_constraintHorizontal_bias": horizontalBias = a.getFloat(0, 0.5f); break;
                    case "layout_constraintVertical_bias": verticalBias = a.getFloat(0, 0.5f); break;
                    case "layout_constrainedWidth": constrainedWidth = a.getBoolean(0, false); break;
                    // Chains are not laid out: the chain style is stored but placement never reads
                    // it, while the real layout spreads or packs chained views.
                    case "layout_constraintVertical_chainStyle": verticalChainStyle = a.getInt(0, 0); break;
                    case "layout_constraintGuide_begin": guideBegin = a.getDimensionPixelOffset(0, UNSET); break;
                    case "layout_constraintGuide_end": guideEnd = a.getDimensionPixelOffset(0, UNSET); break;
                    case "layout_constraintGuide_percent": guidePercent = a.getFloat(0, UNSET); break;
                    // Baseline, dimension-ratio, circular and horizontal-chain attributes land
                    // here and are ignored, though the real layout applies them.
                    default: break;
                }
                a.recycle();
            }
        }

        boolean hasHorizontalPair() {
            return (startToStart != UNSET || startToEnd != UNSET) && (endToStart != UNSET || endToEnd != UNSET);
        }
    }
}
