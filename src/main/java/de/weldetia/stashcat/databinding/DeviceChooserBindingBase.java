/*
 * Holds the device chooser layout's views as public final fields, the root layout among them, so
 * callers and the subclass reach them directly. The subclass finds and casts every view and passes
 * it in a fixed order; this class stores each one and passes its bookkeeping arguments on to
 * ViewDataBinding.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import de.weldetia.stashcat.customs.RoundedImageView;

public abstract class DeviceChooserBindingBase extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout buttonDevice;
    @NonNull
    public final LinearLayout buttonGenerate;
    @NonNull
    public final LinearLayout buttonImport;
    @NonNull
    public final ConstraintLayout buttonPassword;
    /**
     * The root is stored here rather than in the subclass, which reaches it through this field to
     * clear its tag.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final RoundedImageView imageDevice;
    @NonNull
    public final RoundedImageView imagePassword;
    @NonNull
    public final Space spacerBottom;
    @NonNull
    public final TextView tvDescriptionPassword;
    @NonNull
    public final TextView tvHeaderDevice;
    @NonNull
    public final TextView tvHeaderPassword;

    /**
     * Three ConstraintLayouts, two LinearLayouts and three TextViews sit among the parameters, so
     * same-typed arguments can trade places without a compile error; DeviceChooserBinding passes
     * them by slot in exactly this order.
     */
    protected DeviceChooserBindingBase(@Nullable DataBindingComponent bindingComponent, @NonNull View root, int localFieldCount
, @NonNull ConstraintLayout buttonDevice
, @NonNull LinearLayout buttonGenerate
, @NonNull LinearLayout buttonImport
, @NonNull ConstraintLayout buttonPassword
, @NonNull ConstraintLayout rootLayout
, @NonNull RoundedImageView imageDevice
, @NonNull RoundedImageView imagePassword
, @NonNull Space spacerBottom
, @NonNull TextView tvDescriptionPassword
, @NonNull TextView tvHeaderDevice
, @NonNull TextView tvHeaderPassword
    ) {
        super(bindingComponent, root, localFieldCount);
        this.buttonDevice = buttonDevice;
        this.buttonGenerate = buttonGenerate;
        this.buttonImport = buttonImport;
        this.buttonPassword = buttonPassword;
        this.rootLayout = rootLayout;
        this.imageDevice = imageDevice;
        this.imagePassword = imagePassword;
        this.spacerBottom = spacerBottom;
        this.tvDescriptionPassword = tvDescriptionPassword;
        this.tvHeaderDevice = tvHeaderDevice;
        this.tvHeaderPassword = tvHeaderPassword;
    }

}
