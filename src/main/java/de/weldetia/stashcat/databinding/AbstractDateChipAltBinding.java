/*
 * Base binding for a date chip layout that holds two text views, the chip and a content text. A
 * generated subclass finds them in the inflated view and hands them to this constructor once.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractDateChipAltBinding extends ViewDataBinding {
    public final TextView chipText;

    public final TextView contentText;

    protected AbstractDateChipAltBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
                                         TextView chipText, TextView contentText) {
        super(bindingComponent, view, localFieldCount);
        this.chipText = chipText;
        this.contentText = contentText;
    }
}
