/*
 * Binds a row's container visibility, icon and text: setters store a value, set a dirty bit and
 * request a rebind, and executeBindings applies the dirty values to the container, text view and
 * icon view. Bits are 1 visibility, 2 tint, 4 text, 8 icon, 16 text color and 32 for a full
 * rebind, read and cleared under a lock on this. Null values fall back to a placeholder string,
 * the row button color, the link-share tint, a business icon and visibility 0.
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
 * Binding class for a row with an icon and a text.
 */
public class RowBinding extends AbstractRowBinding {
    /**
     * Both stay null, so mapBindings resolves no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sparseIncludes;
    private final ConstraintLayout container;
    private final TextView textView;
    /**
     * Replaced by 32 in the constructor through invalidateAll, so the first pass binds every
     * value.
     */
    private long dirtyFlags = -1L;

    public RowBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings finds three views under root; the private constructor reads the container at
        // index 0, the icon at 1 and the text at 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, sparseIncludes));
    }

    private RowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[1]);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag((Object) null);
        this.textView = (TextView) bindings[2];
        this.textView.setTag((Object) null);
        this.iconView.setTag((Object) null);
        this.setRootTag(root);
        // Must run after the views are stored, because the rebind it requests reads all three of
        // them.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 32 alone is enough for a full rebind, since every mask in executeBindings, from
            // 33 to 48, includes it.
            this.dirtyFlags = 32L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    public void setVisibility(@Nullable Integer visibility) {
        this.visibility = visibility;
        synchronized (this) {
            // Same pattern as every setter: store the value, mark its bit under the lock, notify
            // the property id that setVariable uses, then request a rebind.
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(13);
        super.requestRebind();
    }

    public void setTintColor(@Nullable Integer tintColor) {
        this.tintColor = tintColor;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(14);
        super.requestRebind();
    }

    public void setText(@Nullable String text) {
        this.text = text;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    public void setIcon(@Nullable Drawable icon) {
        this.icon = icon;
        synchronized (this) {
            this.dirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setTextColor(@Nullable Integer textColor) {
        this.textColor = textColor;
        synchronized (this) {
            this.dirtyFlags |= 16L;
        }

        this.notifyPropertyChanged(15);
        super.requestRebind();
    }

    /**
     * Example: a row given setVisibility(8) and setText("Mail") before its first pass holds flags
     * 32|1|4 = 37; every mask matches, so the container gets 8, the text view gets the text, and
     * tint, icon and text color take their fallbacks because those fields are still null.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        Integer iVisibility;
        Integer iTint;
        String iText;
        Drawable iIcon;
        Integer iTextColor;
        // Reading and zeroing the flags together means a setter that runs during the pass sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        iVisibility = this.visibility;
        iTint = this.tintColor;
        iText = this.text;
        iIcon = this.icon;
        iTextColor = this.textColor;
        long dirtyFlags2 = dirtyFlags;
        int visibilityAccessErrorFlag = 0;
        boolean tintAccessErrorFlag = false;
        boolean textAccessErrorFlag = false;
        boolean iconAccessErrorFlag = false;
        boolean textColorAccessErrorFlag = false;
        String text = "";
        Drawable icon = null;
        int tint = 0;
        int visibility = 0;
        int textColor = 0;

        if ((dirtyFlags2 & 33L) != 0) {
            // Kept as an int flag, unlike the boolean flags below; nonzero means the visibility is
            // null.
            visibilityAccessErrorFlag = (iVisibility == null) ? 1 : 0;

            if ((dirtyFlags2 & 33L) != 0) {
                if (visibilityAccessErrorFlag != 0) {
                    dirtyFlags2 |= 32768L;
                } else {
                    dirtyFlags2 |= 16384L;
                }
            }
        }

        if ((dirtyFlags2 & 34L) != 0) {
            tintAccessErrorFlag = (iTint == null);

            if ((dirtyFlags2 & 34L) != 0) {
                if (tintAccessErrorFlag) {
                    dirtyFlags2 |= 128L;
                } else {
                    dirtyFlags2 |= 64L;
                }
            }
        }

        if ((dirtyFlags2 & 36L) != 0) {
            textAccessErrorFlag = (iText == null);

            if ((dirtyFlags2 & 36L) != 0) {
                if (textAccessErrorFlag) {
                    dirtyFlags2 |= 8192L;
                } else {
                    dirtyFlags2 |= 4096L;
                }
            }
        }

        if ((dirtyFlags2 & 40L) != 0) {
            iconAccessErrorFlag = (iIcon == null);

            if ((dirtyFlags2 & 40L) != 0) {
                if (iconAccessErrorFlag) {
                    dirtyFlags2 |= 512L;
                } else {
                    dirtyFlags2 |= 256L;
                }
            }
        }

        if ((dirtyFlags2 & 48L) != 0) {
            textColorAccessErrorFlag = (iTextColor == null);

            if ((dirtyFlags2 & 48L) != 0) {
                if (textColorAccessErrorFlag) {
                    dirtyFlags2 |= 2048L;
                } else {
                    dirtyFlags2 |= 1024L;
                }
            }
        }

        if ((dirtyFlags2 & 48L) != 0) {
            if (textColorAccessErrorFlag) {
                // Unlike FileIconBinding, a null text color here falls back to the row button
                // color resource.
                textColor = getColorFromResource(this.textView, R.color.row_button);
            } else {
                textColor = iTextColor.intValue();
            }
        }

        if ((dirtyFlags2 & 34L) != 0) {
            if (tintAccessErrorFlag) {
                tint = getColorFromResource(this.iconView, R.color.background_link_share);
            } else {
                tint = iTint.intValue();
            }
        }
        if ((dirtyFlags2 & 40L) != 0) {
            if (iconAccessErrorFlag) {
                icon = getDrawableFromResource(this.iconView, R.drawable.ic_business_white_24px);
            } else {
                icon = iIcon;
            }
        }


        if ((dirtyFlags2 & 36L) != 0) {
            text = textAccessErrorFlag ? this.textView.getResources().getString(R.string.placeholder) : iText;
        }

        // a missing visibility falls back to 0
        if ((dirtyFlags2 & 33L) != 0) {
            visibility = visibilityAccessErrorFlag == 0 ? iVisibility.intValue() : 0;
        }
        if ((dirtyFlags2 & 33L) != 0) {
            // 0 equals View.VISIBLE, so a row with no visibility set stays shown.
            this.container.setVisibility(visibility);
        }

        if ((dirtyFlags2 & 36L) != 0) {
            TextViewBindingAdapter.setText(this.textView, text);
        }

        if ((dirtyFlags2 & 48L) != 0) {
            this.textView.setTextColor(textColor);
        }

        // Image tint lists need API 21, so older builds skip the tint while still applying the
        // icon.
        if ((dirtyFlags2 & 34L) != 0 && ViewDataBinding.getBuildSdkInt() >= 21) {
            this.iconView.setImageTintList(Converters.convertColorToColorStateList(tint));
        }

        if ((dirtyFlags2 & 40L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.iconView, icon);
        }

    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean var = true;
        if (13 == variableId) {
            this.setVisibility((Integer) variable);
        } else if (14 == variableId) {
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
        // No included layouts or extra id lookups exist for this layout, so mapBindings gets null
        // for both.
        includedLayouts = null;
        sparseIncludes = null;
    }
}
