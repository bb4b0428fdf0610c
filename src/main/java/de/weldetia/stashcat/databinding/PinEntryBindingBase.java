/*
 * Holds the code entry layout's resend button, two spacers and PinEntryEditText as public final
 * fields, each set once from a view the subclass has already cast.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import com.alimuzaffar.lib.pin.PinEntryEditText;

public abstract class PinEntryBindingBase extends ViewDataBinding {
    @NonNull
    public final Button buttonResend;
    @NonNull
    public final Space spacer;
    @NonNull
    public final Space spacerTop;
    @NonNull
    public final PinEntryEditText codeInput;

    /**
     * spacer comes before spacerTop in the parameters while the body assigns them in the other
     * order; only the parameter order matters to callers.
     */
    protected PinEntryBindingBase(@Nullable DataBindingComponent bindingComponent, @NonNull View root, int localFieldCount
, @NonNull Button buttonResend
, @NonNull Space spacer
, @NonNull Space spacerTop
, @NonNull PinEntryEditText codeInput
    ) {
        super(bindingComponent, root, localFieldCount);
        this.buttonResend = buttonResend;
        this.spacerTop = spacerTop;
        this.spacer = spacer;
        this.codeInput = codeInput;
    }

}
