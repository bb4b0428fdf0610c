/*
 * Binds a twelve-view device chooser layout and fills one text at bind time. The public
 * constructor has mapBindings gather the views by slot; the private one passes eleven of them, the
 * root among them, to DeviceChooserBindingBase and keeps the device description text view for
 * itself. Each executeBindings pass that finds the dirty bit set writes a formatted string into
 * that view, with the app name as its argument.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.legacy.widget.Space;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.customs.RoundedImageView;

public class DeviceChooserBinding extends DeviceChooserBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Slots 0 and 1 have no id entry; mapBindings fills them from view tags, giving the root and
     * the device description text.
     */
    @Nullable
    private static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {
        viewIdIndexes.put(R.id.button_device, 2);
        viewIdIndexes.put(R.id.image_device, 3);
        viewIdIndexes.put(R.id.tv_header_device, 4);
        viewIdIndexes.put(R.id.button_password, 5);
        viewIdIndexes.put(R.id.image_password, 6);
        viewIdIndexes.put(R.id.tv_header_password, 7);
        viewIdIndexes.put(R.id.tv_description_password, 8);
        viewIdIndexes.put(R.id.button_import, 9);
        viewIdIndexes.put(R.id.button_generate, 10);
        viewIdIndexes.put(R.id.spacerBottom, 11);
    }

    // views
    @NonNull
    private final TextView tvDescriptionDevice;

    // dirtyFlags
    private long dirtyFlags = -1;

    public DeviceChooserBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 covers slots 0 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includedLayouts, viewIdIndexes));
    }

    private DeviceChooserBinding(DataBindingComponent bindingComponent, View root, @NonNull Object[] bindings) {
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[2]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[9]
                , (ConstraintLayout) bindings[5]
                , (ConstraintLayout) bindings[0]
                , (RoundedImageView) bindings[3]
                , (RoundedImageView) bindings[6]
                , (Space) bindings[11]
                , (TextView) bindings[8]
                , (TextView) bindings[4]
                , (TextView) bindings[7]
        );
        // rootLayout is the base class field, already assigned by super, so its tag can be cleared
        // here.
        this.rootLayout.setTag(null);
        this.tvDescriptionDevice = (TextView) bindings[1];
        // The description view's tag is cleared for the same reason, once its slot has been
        // filled.
        this.tvDescriptionDevice.setTag(null);

        setRootTag(root);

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
        // Bit 0x1 is set by invalidateAll, so the text is written on the first pass after
        // construction and after each later invalidateAll; for example, flags 0x1 write it once,
        // and a following pass with flags 0 leaves the view as it is.
        if ((dirtyFlags & 0x1L) != 0) {
            // Both strings come from the view's own resources: the app name is resolved first,
            // then inserted as the format argument of the description.
            TextViewBindingAdapter.setText(this.tvDescriptionDevice, this.tvDescriptionDevice.getResources().getString(R.string.crypto_main_option_from_other_device_description
                    , this.tvDescriptionDevice.getResources().getString(R.string.app_name)
            ));
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
}
