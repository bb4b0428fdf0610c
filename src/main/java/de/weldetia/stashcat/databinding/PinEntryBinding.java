/*
 * Binds a five-view code entry layout: mapBindings places the root in slot 0 and the top spacer,
 * code field, resend button and spacer in slots 1 to 4. The private constructor passes slots 1 to
 * 4 to PinEntryBindingBase and keeps the root here, and a single dirty bit cycles through
 * invalidateAll and executeBindings without changing any view.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import de.weldetia.stashcat.R;

public class PinEntryBinding extends PinEntryBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {
        viewIdIndexes.put(R.id.spacer_top, 1);
        viewIdIndexes.put(R.id.tv_code_input, 2);
        viewIdIndexes.put(R.id.button_resend, 3);
        viewIdIndexes.put(R.id.spacer, 4);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    // dirtyFlags
    private long dirtyFlags = -1;

    public PinEntryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 sizes the array for slots 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdIndexes));
    }

    private PinEntryBinding(DataBindingComponent bindingComponent, View root, @NonNull Object[] bindings) {
        // Argument order follows the base parameters, not slots: slot 4 goes to spacer and slot 1
        // to spacerTop, and both are Space, so swapping them would still compile.
        super(bindingComponent, root, 0
                , (Button) bindings[3]
                , (Space) bindings[4]
                , (Space) bindings[1]
                , (PinEntryEditText) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);

        // Called last, so every field is set before a rebind is queued.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id is accepted without storing anything.
        boolean variableSet = true;
        return variableSet;
    }
}
