/*
 * Binds a FileItemModel to a preview's main icon. setItem (variable id 10) stores the model, sets
 * bit 1 and requests a rebind, while invalidateAll sets bit 2. When either bit is set,
 * executeBindings writes the icon's visibility from getTopPadding and its image from
 * getPlayIconRes. The overlay icon and the progress bar are only held here and never updated.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.model.FileItemModel;

public class PreviewBinding extends AbstractPreviewBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_IDS;

    static {
        INCLUDES = null;
        VIEW_IDS = new SparseIntArray();
        // The overlay icon and the progress bar are found by id and placed in slots 2 and 3; the
        // root and the main icon come from slots 0 and 1.
        VIEW_IDS.put(R.id.preview, 2);
        VIEW_IDS.put(R.id.progressBar, 3);
    }

    // variables
    private long dirtyFlags = -1L;

    public PreviewBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent,
                view,
                ViewDataBinding.mapBindings(bindingComponent,
                        view,
                        4,
                        INCLUDES,
                        VIEW_IDS));
    }

    private PreviewBinding(DataBindingComponent bindingComponent,
                           View view,
                           Object[] bindings) {
        super(bindingComponent,
                view,
                0,
                (ConstraintLayout) bindings[0],
                (ImageView) bindings[1],
                (ImageView) bindings[2],
                (ProgressBar) bindings[3]);
        // Tags are cleared only on the root and the main icon, not on the id-mapped views.
        this.rootLayout.setTag(null);
        this.iconView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 marks a full rebind and replaces the initial -1 when the constructor calls
            // this method.
            dirtyFlags = 2L;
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
        boolean variableSet = true;
        // This binding uses id 10, not the 11 used by the message bindings; other ids return
        // false, and a value that is not a FileItemModel fails the cast.
        if (10 == variableId) {
            setItem((FileItemModel) variable);
        } else
            variableSet = false;
        return variableSet;
    }

    public void setItem(FileItemModel Item) {
        this.item = Item;
        synchronized (this) {
            // OR keeps a bit 2 that is still pending from invalidateAll.
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a setItem during this pass is
            // kept for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int iconViewVisibility = 0;
        int iconViewImageResource = 0;
        FileItemModel item = this.item;
        // Mask 3 is bit 1 combined with bit 2; for example, after setItem alone the flags are 1,
        // and 1 & 3 = 1, so the icon updates.
        long itemDirtyFlags = dirtyFlags & 3;
        if (itemDirtyFlags != 0) {
            // A null item leaves visibility 0 and image resource 0, and both are still written to
            // the icon.
            if (item != null) {
                iconViewVisibility = item.getTopPadding();
                iconViewImageResource = item.getPlayIconRes();
            }
        }
        if (itemDirtyFlags != 0) {
            this.iconView.setVisibility(iconViewVisibility);
            this.iconView.setImageResource(iconViewImageResource);
        }
    }

}
