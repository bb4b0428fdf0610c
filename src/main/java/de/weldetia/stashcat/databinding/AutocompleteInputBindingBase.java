/*
 * Holds the autocomplete layout's six child views as public final fields, so callers reach them
 * without looking them up. A subclass supplies each view already found and cast, and the
 * constructor passes its bookkeeping arguments on to ViewDataBinding.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import com.google.android.material.textfield.TextInputLayout;

public abstract class AutocompleteInputBindingBase extends ViewDataBinding {
    @NonNull
    public final Space bottomSpacer;
    @NonNull
    public final AppCompatMultiAutoCompleteTextView etInput;
    @NonNull
    public final Guideline guidelineEnd;
    @NonNull
    public final Guideline guidelineStart;
    @NonNull
    public final ImageButton ivIcon;
    @NonNull
    public final TextInputLayout tilInput;

    /**
     * Arguments are positional and guidelineEnd comes before guidelineStart; both are Guidelines,
     * so a swapped call compiles and silently flips which edge each field refers to.
     */
    protected AutocompleteInputBindingBase(@Nullable DataBindingComponent bindingComponent, @NonNull View root, int localFieldCount
, @NonNull Space bottomSpacer
, @NonNull AppCompatMultiAutoCompleteTextView etInput
, @NonNull Guideline guidelineEnd
, @NonNull Guideline guidelineStart
, @NonNull ImageButton ivIcon
, @NonNull TextInputLayout tilInput
    ) {
        super(bindingComponent, root, localFieldCount);
        this.bottomSpacer = bottomSpacer;
        this.etInput = etInput;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.ivIcon = ivIcon;
        this.tilInput = tilInput;
    }

}
