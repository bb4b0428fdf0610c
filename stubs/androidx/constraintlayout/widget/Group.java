// Stand-in for androidx constraintlayout Group: its visibility is the visibility of the views it refers to.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * Pushes its own visibility onto each referenced view when set and before layout.
 */
public class Group extends ConstraintHelper {

    public Group(Context context) {
        super(context);
    }

    public Group(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        if (parent instanceof ConstraintLayout) {
            updatePreLayout((ConstraintLayout) parent);
        }
    }

    @Override
    void updatePreLayout(ConstraintLayout container) {
        for (View view : referencedViews(container)) {
            view.setVisibility(getVisibility());
        }
    }
}
