/*
 * Binds a layout with a check box and a description text that takes no data: the description is
 * filled from string resources. The constructor maps the views and calls invalidateAll, which sets
 * bit 1 and requests a rebind. executeBindings then writes the text only while that bit is set.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.weldetia.stashcat.R;

public class CheckBoxItemBinding extends AbstractCheckBoxItemBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_IDS;

    static {
        INCLUDES = null;
        VIEW_IDS = new SparseIntArray();
        // The check box is found by its id and placed in slot 2; the root and the description text
        // fill slots 0 and 1.
        VIEW_IDS.put(R.id.cb_delete, 2);
    }

    // views
    private final ConstraintLayout rootLayout;
    // variables
    private long dirtyFlags = -1L;

    public CheckBoxItemBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent,
                view,
                ViewDataBinding.mapBindings(bindingComponent,
                        view,
                        3,
                        INCLUDES,
                        VIEW_IDS));
    }

    private CheckBoxItemBinding(DataBindingComponent bindingComponent,
                                View view,
                                Object[] bindings) {
        super(bindingComponent,
                view,
                0,
                (AppCompatCheckBox) bindings[2],
                (TextView) bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tags of the root and description views only; the check box, mapped by id, is
        // not touched.
        this.rootLayout.setTag(null);
        this.descriptionText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only bit used; this value replaces the initial -1 when the constructor
            // calls this method.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // There are no variables: every id is reported as set and the value is ignored.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 1) != 0) {


            // The description is the log_export_description string formatted with the app name and
            // the fixed folder name examplechat_exports. It is written only after invalidateAll,
            // because nothing else sets bit 1.
            TextViewBindingAdapter.setText(this.descriptionText, this.descriptionText.getResources().getString(R.string.log_export_description, this.descriptionText.getResources().getString(R.string.app_name), "examplechat_exports"));
        }
    }

}
