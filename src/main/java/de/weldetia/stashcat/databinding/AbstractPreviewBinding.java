/*
 * Base binding for a file preview layout made of a root layout, a main icon, an overlay icon and a
 * progress bar. It also holds the FileItemModel that a subclass binds into these views.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.model.FileItemModel;

public abstract class AbstractPreviewBinding extends ViewDataBinding {
    /**
     * Protected so that the subclass's setter writes it and executeBindings reads it; it stays
     * null until a model is set.
     */
    protected FileItemModel item;

    public final ConstraintLayout rootLayout;

    public final ImageView iconView;

    public final ImageView iconOverlay;

    public final ProgressBar progressBar;

    protected AbstractPreviewBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
                                     ConstraintLayout rootLayout, ImageView iconView, ImageView iconOverlay,
                                     ProgressBar progressBar) {
        super(bindingComponent, view, localFieldCount);
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.iconOverlay = iconOverlay;
        this.progressBar = progressBar;
    }
}
