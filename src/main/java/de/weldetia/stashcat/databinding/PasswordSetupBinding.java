/*
 * Binds a twelve-view password setup layout with two input rows, each an icon, a TextInputLayout
 * and an edit field, plus a Group, two guidelines and two spacers. mapBindings collects the views
 * into slots 0 to 11; the private constructor casts slots 1 to 11 into PasswordSetupBindingBase
 * and keeps slot 0, the root, here. A single dirty bit is set by invalidateAll and cleared by
 * executeBindings, which changes no view.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import com.google.android.material.textfield.TextInputLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.customs.CustomAppCompatEditText;

public class PasswordSetupBinding extends PasswordSetupBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Slots 5 to 7 hold the first row and 8 to 10 the repeat row, both in icon, layout, edit field
     * order, which the constructor's casts depend on.
     */
    @Nullable
    private static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {
        viewIdIndexes.put(R.id.guideline_start, 1);
        viewIdIndexes.put(R.id.guideline_end, 2);
        viewIdIndexes.put(R.id.top_spacer, 3);
        viewIdIndexes.put(R.id.group_options, 4);
        viewIdIndexes.put(R.id.iv_icon, 5);
        viewIdIndexes.put(R.id.inputLayoutPassword, 6);
        viewIdIndexes.put(R.id.et_input, 7);
        viewIdIndexes.put(R.id.iv_icon_repeat, 8);
        viewIdIndexes.put(R.id.inputLayoutPasswordRepeat, 9);
        viewIdIndexes.put(R.id.et_input_repeat, 10);
        viewIdIndexes.put(R.id.bottom_spacer, 11);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    // dirtyFlags
    private long dirtyFlags = -1;

    public PasswordSetupBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is one past the highest slot, 11 for the bottom spacer.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includedLayouts, viewIdIndexes));
    }

    private PasswordSetupBinding(DataBindingComponent bindingComponent, View root, @NonNull Object[] bindings) {
        // Arguments follow the base constructor's alphabetical parameter order, not slot order;
        // slot 11 comes first because bottomSpacer is the first parameter.
        super(bindingComponent, root, 0
                , (Space) bindings[11]
                , (CustomAppCompatEditText) bindings[7]
                , (CustomAppCompatEditText) bindings[10]
                , (Group) bindings[4]
                , (Guideline) bindings[2]
                , (Guideline) bindings[1]
                , (TextInputLayout) bindings[6]
                , (TextInputLayout) bindings[9]
                , (ImageButton) bindings[5]
                , (ImageButton) bindings[8]
                , (Space) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit set here; any nonzero value counts as pending in
            // hasPendingBindings.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and zeroing happen under one lock, so an invalidateAll in between cannot be
            // lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
}
