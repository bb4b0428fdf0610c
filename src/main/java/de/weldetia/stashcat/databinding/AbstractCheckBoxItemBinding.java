/*
 * Base binding for a layout with a check box and a description text. A generated subclass finds
 * both views in the inflated layout and passes them to this constructor, which keeps them as final
 * public fields for callers to read.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractCheckBoxItemBinding extends ViewDataBinding {
    public final AppCompatCheckBox checkBox;

    public final TextView descriptionText;

    protected AbstractCheckBoxItemBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
                                          AppCompatCheckBox checkBox, TextView descriptionText) {
        super(bindingComponent, view, localFieldCount);
        this.checkBox = checkBox;
        this.descriptionText = descriptionText;
    }

}
