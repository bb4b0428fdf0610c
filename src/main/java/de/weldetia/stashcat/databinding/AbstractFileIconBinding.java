package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract binding for a layout with an icon and a text.
 */
public abstract class AbstractFileIconBinding extends ViewDataBinding {
    @NonNull
    public final ImageView iconView;
    /**
     * Backing fields for the setters below; subclasses read them when the binding runs.
     */
    protected String text;
    protected Integer textColor;
    protected Integer tintColor;
    protected Drawable icon;

    /**
     * Sets the text of the text view
     *
     * @param text The text, or null for the placeholder
     */
    public abstract void setText(String text);

    /**
     * Sets the color of the text
     *
     * @param textColor A color value
     */
    public abstract void setTextColor(Integer textColor);

    /**
     * Sets the icon of the {@link AbstractFileIconBinding#iconView}
     *
     * @param icon A drawable
     */
    public abstract void setIcon(Drawable icon);

    /**
     * Subclasses pass in the image view already found in the layout; it is kept final so it cannot
     * be swapped later.
     */
    protected AbstractFileIconBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , ImageView iconView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
    }
}
