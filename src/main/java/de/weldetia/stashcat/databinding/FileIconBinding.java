/*
 * Binds an icon and a text view: each setter stores its value, marks a dirty bit and requests a
 * rebind, and executeBindings later applies only the dirty values to the views. Dirty bits are 1
 * tint, 2 text, 4 icon, 8 text color and 16 for a full rebind, guarded by synchronizing on this.
 * Null values fall back to a placeholder string, the background color, the link-share tint and a
 * business icon, and setVariable routes numeric ids to the same setters.
 */
package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.weldetia.stashcat.R;

/**
 * Binding for a layout with an icon and a text.
 */
public class FileIconBinding extends AbstractFileIconBinding {
    /**
     * Both lookup tables stay null, set in the static block, so mapBindings has no included
     * layouts to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sparseIncludes;
    private final ConstraintLayout container;
    private final TextView textView;
    /**
     * Each bit marks one value that must be pushed to the views; the constructor replaces the
     * initial -1 with 16 through invalidateAll.
     */
    private long dirtyFlags = -1L;

    public FileIconBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects three views under root into an array, which the private constructor
        // reads as container at index 0, icon at 1 and text at 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, sparseIncludes));
    }

    private FileIconBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[1]);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag((Object) null);
        this.textView = (TextView) bindings[2];
        this.textView.setTag((Object) null);
        this.iconView.setTag((Object) null);
        this.setRootTag(root);
        // Marks everything dirty so the first pass sets all views, using fallbacks for values that
        // are still null.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: bit 16 alone matches every mask in executeBindings, so all
            // four values are rebound.
            this.dirtyFlags = 16L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    public void setTintColor(@Nullable Integer tintColor) {
        this.tintColor = tintColor;
        synchronized (this) {
            // The bit is set under the same lock that executeBindings uses to read and clear the
            // flags, so a change made during a pass is kept for the next one.
            this.dirtyFlags |= 1L;
        }

        // Property id 14 must match the id setVariable maps to this setter.
        this.notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setText(@Nullable String text) {
        this.text = text;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setIcon(@Nullable Drawable icon) {
        this.icon = icon;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setTextColor(@Nullable Integer textColor) {
        this.textColor = textColor;
        synchronized (this) {
            this.dirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(15);
        super.requestRebind();
    }

    /**
     * Takes a snapshot of the flags and clears them under the lock, then for each value whose own
     * bit or bit 16 is set resolves it, substituting a resource when it is null, and writes it to
     * its view. Example: after setText(null) only bit 2 is set, so only mask 18 matches and the
     * text view shows the placeholder while tint, icon and color stay untouched.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        Integer iTint;
        String iText;
        Drawable iIcon;
        Integer iTextColor;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        iTint = this.tintColor;
        iText = this.text;
        iIcon = this.icon;
        iTextColor = this.textColor;
        long dirtyFlags2 = dirtyFlags;
        boolean tintAccessErrorFlag = false;
        boolean textAccessErrorFlag = false;
        boolean iconAccessErrorFlag = false;
        boolean textColorAccessErrorFlag = false;
        String text = "";
        Drawable icon = null;
        int tint = 0;
        int textColor = 0;

        // Mask 17 is the tint bit 1 plus the full-rebind bit 16.
        if ((dirtyFlags2 & 17L) != 0) {
            tintAccessErrorFlag = (iTint == null);

            if ((dirtyFlags2 & 17L) != 0) {
                if (tintAccessErrorFlag) {
                    dirtyFlags2 |= 256L;
                } else {
                    dirtyFlags2 |= 128L;
                }
            }
        }

        if ((dirtyFlags2 & 18L) != 0) {
            textAccessErrorFlag = (iText == null);

            if ((dirtyFlags2 & 18L) != 0) {
                if (textAccessErrorFlag) {
                    dirtyFlags2 |= 4096L;
                } else {
                    dirtyFlags2 |= 2048L;
                }
            }
        }

        if ((dirtyFlags2 & 20L) != 0) {
            iconAccessErrorFlag = (iIcon == null);

            if ((dirtyFlags2 & 20L) != 0) {
                if (iconAccessErrorFlag) {
                    dirtyFlags2 |= 1024L;
                } else {
                    dirtyFlags2 |= 512L;
                }
            }
        }

        if ((dirtyFlags2 & 24L) != 0) {
            textColorAccessErrorFlag = (iTextColor == null);

            if ((dirtyFlags2 & 24L) != 0) {
                if (textColorAccessErrorFlag) {
                    dirtyFlags2 |= 64L;
                } else {
                    dirtyFlags2 |= 32L;
                }
            }
        }

        if ((dirtyFlags2 & 24L) != 0) {
            if (textColorAccessErrorFlag) {
                // A null text color falls back to the background color resource, read through the
                // text view's context.
                textColor = getColorFromResource(this.textView, R.color.background);
            } else {
                textColor = iTextColor.intValue();
            }
        }

        if ((dirtyFlags2 & 17L) != 0) {
            if (tintAccessErrorFlag) {
                tint = getColorFromResource(this.iconView, R.color.background_link_share);
            } else {
                tint = iTint.intValue();
            }
        }

        if ((dirtyFlags2 & 20L) != 0) {
            if (iconAccessErrorFlag) {
                icon = getDrawableFromResource(this.iconView, R.drawable.ic_business_white_24px);
            } else {
                icon = iIcon;
            }
        }


        if ((dirtyFlags2 & 18L) != 0) {
            text = textAccessErrorFlag ? this.textView.getResources().getString(R.string.placeholder) : iText;
        }


        if ((dirtyFlags2 & 18L) != 0) {
            TextViewBindingAdapter.setText(this.textView, text);
        }

        if ((dirtyFlags2 & 24L) != 0) {
            this.textView.setTextColor(textColor);
        }

        // setImageTintList exists only from API 21, so on older builds the tint is skipped while
        // the icon is still set.
        if ((dirtyFlags2 & 17L) != 0 && ViewDataBinding.getBuildSdkInt() >= 21) {
            this.iconView.setImageTintList(Converters.convertColorToColorStateList(tint));
        }

        if ((dirtyFlags2 & 20L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.iconView, icon);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean var = true;
        if (14 == variableId) {
            this.setTintColor((Integer) variable);
        } else if (7 == variableId) {
            this.setText((String) variable);
        } else if (3 == variableId) {
            this.setIcon((Drawable) variable);
        } else if (15 == variableId) {
            this.setTextColor((Integer) variable);
        } else {
            var = false;
        }

        return var;
    }

    static {
        includedLayouts = null;
        sparseIncludes = null;
    }
}
