// Stand-in for androidx constraintlayout Barrier: a line on the outermost edge, in one direction, of the views it refers to.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Barrier extends ConstraintHelper {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
    public static final int START = 5;
    public static final int END = 6;

    private final int mType;

    public Barrier(Context context) {
        this(context, null);
    }

    public Barrier(Context context, AttributeSet attrs) {
        super(context, attrs);
        mType = readInt(context, attrs, "barrierDirection", LEFT);
        super.setVisibility(View.GONE);
    }

    /** The barrier's line from the frames placed so far; null while none of its views is placed. */
    Integer position(ConstraintLayout container, int[][] frames) {
        Integer line = null;
        for (View view : referencedViews(container)) {
            int[] frame = frames[container.indexOfChild(view)];
            if (frame == null) {
                continue;
            }
            int value;
            // START and END act as left and right even in right-to-left layouts, unlike
            // ConstraintLayout.
            switch (mType) {
                case TOP: value = frame[1]; break;
                case BOTTOM: value = frame[3]; break;
                case RIGHT:
                case END: value = frame[2]; break;
                default: value = frame[0]; break;
            }
            boolean further = mType == TOP || mType == LEFT || mType == START ? line == null || value < line : line == null || value > line;
            if (further) {
                line = value;
            }
        }
        return line;
    }
}
