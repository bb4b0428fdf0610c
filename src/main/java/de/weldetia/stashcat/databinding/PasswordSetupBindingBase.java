/*
 * Holds the password setup layout's eleven non-root views as public final fields, among them two
 * CustomAppCompatEditText inputs with their TextInputLayouts and icon buttons. A subclass passes
 * each view already found and cast; the constructor stores them and passes its bookkeeping
 * arguments on to ViewDataBinding.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import com.google.android.material.textfield.TextInputLayout;

import de.weldetia.stashcat.customs.CustomAppCompatEditText;

public abstract class PasswordSetupBindingBase extends ViewDataBinding {
    @NonNull
    public final Space bottomSpacer;
    @NonNull
    public final CustomAppCompatEditText etInput;
    @NonNull
    public final CustomAppCompatEditText etInputRepeat;
    /**
     * A ConstraintLayout Group, through which the views it references can be shown or hidden
     * together.
     */
    @NonNull
    public final Group groupOptions;
    @NonNull
    public final Guideline guidelineEnd;
    @NonNull
    public final Guideline guidelineStart;
    @NonNull
    public final TextInputLayout inputLayoutPassword;
    @NonNull
    public final TextInputLayout inputLayoutPasswordRepeat;
    @NonNull
    public final ImageButton ivIcon;
    @NonNull
    public final ImageButton ivIconRepeat;
    /**
     * Separate from bottomSpacer; both are Space views and differ only by their position in the
     * constructor call.
     */
    @NonNull
    public final Space topSpacer;

    /**
     * Parameters run in alphabetical order; same-typed pairs such as etInput and etInputRepeat, or
     * ivIcon and ivIconRepeat, compile just as well when swapped, which would exchange the first
     * and repeat rows.
     */
    protected PasswordSetupBindingBase(@Nullable DataBindingComponent bindingComponent, @NonNull View root, int localFieldCount
, @NonNull Space bottomSpacer
, @NonNull CustomAppCompatEditText etInput
, @NonNull CustomAppCompatEditText etInputRepeat
, @NonNull Group groupOptions
, @NonNull Guideline guidelineEnd
, @NonNull Guideline guidelineStart
, @NonNull TextInputLayout inputLayoutPassword
, @NonNull TextInputLayout inputLayoutPasswordRepeat
, @NonNull ImageButton ivIcon
, @NonNull ImageButton ivIconRepeat
, @NonNull Space topSpacer
    ) {
        super(bindingComponent, root, localFieldCount);
        this.bottomSpacer = bottomSpacer;
        this.etInput = etInput;
        this.etInputRepeat = etInputRepeat;
        this.groupOptions = groupOptions;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.inputLayoutPassword = inputLayoutPassword;
        this.inputLayoutPasswordRepeat = inputLayoutPasswordRepeat;
        this.ivIcon = ivIcon;
        this.ivIconRepeat = ivIconRepeat;
        this.topSpacer = topSpacer;
    }

}
