/*
 * Holds the views and bindable values shared by header layouts made of an icon, a title and an
 * optional subtitle; subclasses keep values in the protected fields and push them into the views.
 */
package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract binding for a layout with an icon and two text views.
 */
public abstract class AbstractHeaderBinding extends ViewDataBinding {
    public final TextView titleView;
    @NonNull
    public final ImageView iconView;
    /**
     * May be null, so any code that writes the subtitle has to check it before use.
     */
    @Nullable
    public final TextView subtitleView;
    protected String title;
    protected String subtitle;
    protected Drawable icon;
    protected Integer titleColor;
    protected Integer subtitleColor;
    protected Integer iconTint;
    protected Integer backgroundColor;
    protected boolean showDivider;

    /**
     * Passes the component, root and local field count to ViewDataBinding and keeps the found
     * views in the final fields.
     */
    protected AbstractHeaderBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , ImageView iconView
            , TextView titleView
            , @Nullable TextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.iconView = iconView;
        this.subtitleView = subtitleView;
    }
}
