// Stand-in for androidx constraintlayout Guideline: an invisible line at a fixed offset or fraction of the layout that children can be constrained to.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class Guideline extends View {

    private final int mOrientation;

    public Guideline(Context context) {
        this(context, null);
    }

    public Guideline(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
        mOrientation = a.getInt(0, LinearLayout.HORIZONTAL);
        a.recycle();
        super.setVisibility(View.GONE);
    }

    /** The line's place inside box (left, top, right, bottom; bottom may be unknown). */
    Integer position(Integer[] box) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
        boolean vertical = mOrientation == LinearLayout.VERTICAL;
        Integer start = vertical ? box[0] : box[1];
        Integer end = vertical ? box[2] : box[3];
        if (lp.guideBegin != ConstraintLayout.LayoutParams.UNSET) {
            return start + lp.guideBegin;
        }
        if (end == null) {
            return null;
        }
        if (lp.guideEnd != ConstraintLayout.LayoutParams.UNSET) {
            return end - lp.guideEnd;
        }
        if (lp.guidePercent != ConstraintLayout.LayoutParams.UNSET) {
            return start + Math.round((end - start) * lp.guidePercent);
        }
        return start;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
