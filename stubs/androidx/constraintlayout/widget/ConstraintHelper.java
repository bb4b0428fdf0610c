// Stand-in for androidx ConstraintHelper: an invisible child of a ConstraintLayout that refers to sibling views by id.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ConstraintHelper extends View {

    /** Ids of the referenced views, by name as written in constraint_referenced_ids. */
    private final String[] mReferenceNames;

    public ConstraintHelper(Context context) {
        this(context, null);
    }

    public ConstraintHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        String ids = readString(context, attrs, "constraint_referenced_ids");
        mReferenceNames = ids == null || ids.trim().isEmpty() ? new String[0] : ids.split(",");
    }

    static String readString(Context context, AttributeSet attrs, String name) {
        int attrId = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attrId == 0) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
        String value = a.getString(0);
        a.recycle();
        return value;
    }

    static int readInt(Context context, AttributeSet attrs, String name, int defValue) {
        int attrId = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attrId == 0) {
            return defValue;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
        int value = a.getInt(0, defValue);
        a.recycle();
        return value;
    }

    /** The referenced views that are children of the layout. */
    List<View> referencedViews(ConstraintLayout container) {
        List<View> views = new ArrayList<>();
        for (String name : mReferenceNames) {
            int id = getResources().getIdentifier(name.trim(), "id", getContext().getPackageName());
            View view = id == 0 ? null : container.findChildById(id);
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /** Applies the helper's effect before the layout measures its children. */
    void updatePreLayout(ConstraintLayout container) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
