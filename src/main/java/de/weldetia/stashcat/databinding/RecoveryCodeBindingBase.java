/*
 * Holds the recovery code layout's five non-root views as public final fields, set once from views
 * the subclass has already found and cast; ViewDataBinding gets the remaining constructor
 * arguments.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

public abstract class RecoveryCodeBindingBase extends ViewDataBinding {
    @NonNull
    public final Space bottomSpacer;
    @NonNull
    public final Button buttonCopy;
    @NonNull
    public final Guideline guidelineEnd;
    @NonNull
    public final Guideline guidelineStart;
    @NonNull
    public final TextView tvRecovery;

    /**
     * Parameters are in alphabetical order, so guidelineEnd precedes guidelineStart, and callers
     * must match that order.
     */
    protected RecoveryCodeBindingBase(@Nullable DataBindingComponent bindingComponent, @NonNull View root, int localFieldCount
, @NonNull Space bottomSpacer
, @NonNull Button buttonCopy
, @NonNull Guideline guidelineEnd
, @NonNull Guideline guidelineStart
, @NonNull TextView tvRecovery
    ) {
        super(bindingComponent, root, localFieldCount);
        this.bottomSpacer = bottomSpacer;
        this.buttonCopy = buttonCopy;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.tvRecovery = tvRecovery;
    }

}
