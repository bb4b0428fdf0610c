/*
 * Holds the icon view and the bindable values of a row layout; subclasses such as RowBinding set
 * these fields and apply them to their views.
 */
package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract binding for a row with an icon and a text.
 */
public abstract class AbstractRowBinding extends ViewDataBinding {
    @NonNull
    public final ImageView iconView;
    @Nullable
    protected Drawable icon;
    protected String text;
    protected Integer textColor;
    protected Integer tintColor;
    /**
     * Null is allowed here; RowBinding maps a null visibility to 0 when it binds.
     */
    protected Integer visibility;

    protected AbstractRowBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , ImageView iconView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
    }
}
