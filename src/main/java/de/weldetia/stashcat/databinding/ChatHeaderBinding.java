/*
 * Binds eight header variables onto a root layout, an icon and two text views: visibility, tint,
 * title, subtitle, icon, an enabled flag and two text colours. Each setter stores its value in an
 * inherited field, sets one dirty bit and requests a rebind. executeBindings later takes and
 * clears the accumulated bits under the lock, and only touches views whose inputs changed.
 * invalidateAll sets a separate bit that matches every block, so a full pass applies resource
 * defaults to each variable still null.
 */
package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class ChatHeaderBinding extends AbstractHeaderBinding {
    /**
     * There are no included layouts, and sViewsWithIds stays null, so mapBindings locates all four
     * views through their binding tags.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    /**
     * The root layout is kept here because the super call passes only the icon and the two text
     * views.
     */
    private final ConstraintLayout mRootLayout;

    public ChatHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // 4 is the size of the bindings array: index 0 is the root, 1 is the icon, and 2 and 3 are
        // the text views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ChatHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // With 0 local fields, no observable objects are watched, so only the setters and
        // invalidateAll mark this binding dirty.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.mRootLayout = (ConstraintLayout) bindings[0];
        // Clears the binding tags that mapBindings used to locate these views.
        this.mRootLayout.setTag(null);
        this.iconView.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        // Stores this binding on the root view so it can be retrieved from that view later.
        setRootTag(root);
        // Starts with a full pass, so the first binding applies defaults for every variable that
        // is still unset.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is the full-refresh bit. executeBindings tests it together with each
                // variable's own bit, so every view block runs on the next pass.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the full-refresh bit, means executeBindings still has work to
            // do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids are matched against the same numbers each setter passes to notifyPropertyChanged. An
        // unknown id leaves every field untouched and returns false.
        boolean variableSet = true;
        if (13 == variableId) {
            setVisibility((java.lang.Integer) variable);
        }
        else if (14 == variableId) {
            setTintColor((java.lang.Integer) variable);
        }
        else if (7 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (5 == variableId) {
            setSubtitle((java.lang.String) variable);
        }
        else if (3 == variableId) {
            setIcon((android.graphics.drawable.Drawable) variable);
        }
        else if (9 == variableId) {
            // Casting a null Object to boolean throws NullPointerException, so this variable must
            // be non-null. The Integer, String and Drawable variables may be null.
            setEnabled((boolean) variable);
        }
        else if (15 == variableId) {
            setTextColor((java.lang.Integer) variable);
        }
        else if (17 == variableId) {
            setSecondaryTextColor((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Every setter follows the same order: store the value, set its own dirty bit under the lock,
     * notify observers of its id, then request a rebind. The views change only when
     * executeBindings runs.
     */
    public void setVisibility(java.lang.Integer visibility) {
        // The value lands in iconTint, which executeBindings applies as the root layout's
        // visibility.
        this.iconTint = visibility;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    public void setTintColor(java.lang.Integer tintColor) {
        // Lands in titleColor, which is used as the icon's tint on API 21 and higher.
        this.titleColor = tintColor;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    public void setTitle(java.lang.String title) {
        // executeBindings shows this value in subtitleView.
        this.title = title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public void setSubtitle(java.lang.String subtitle) {
        // Shown in titleView, which executeBindings sets to GONE when this value is null.
        this.subtitle = subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public void setIcon(android.graphics.drawable.Drawable icon) {
        // A null icon falls back to a built-in drawable at bind time.
        this.icon = icon;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setEnabled(boolean enabled) {
        // Stored in showDivider and applied as the root layout's enabled state.
        this.showDivider = enabled;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    public void setTextColor(java.lang.Integer textColor) {
        // Lands in subtitleColor, which is used as subtitleView's text colour.
        this.subtitleColor = textColor;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    public void setSecondaryTextColor(java.lang.Integer secondaryTextColor) {
        // Lands in backgroundColor, which is used as titleView's text colour.
        this.backgroundColor = secondaryTextColor;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags under the lock means a setter running during this
            // pass sets a fresh bit and triggers another pass, rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads each field once into a local variable that the rest of the pass uses.
        java.lang.Integer visibility = this.iconTint;
        java.lang.Integer tintColor = this.titleColor;
        java.lang.String title = this.title;
        java.lang.String subtitle = this.subtitle;
        Drawable icon = this.icon;
        boolean enabled = this.showDivider;
        java.lang.Integer textColor = this.subtitleColor;
        java.lang.Integer secondaryTextColor = this.backgroundColor;
        boolean visibilityNull = false;
        boolean tintColorNull = false;
        boolean titleNull = false;
        boolean subtitleNull = false;
        boolean subtitleNotNull = false;
        int subtitleVisibility = 0;
        boolean iconNull = false;
        boolean textColorNull = false;
        boolean secondaryTextColorNull = false;


        // Each test pairs a variable's bit with 0x100; for example, 0x101 matches a new visibility
        // or a full refresh. The null check decides whether a default is used further down.
        if ((dirtyFlags & 0x101L) != 0) {
            if (visibility == (null)) {
                    dirtyFlags |= 0x1000000L;
                    visibilityNull = true;
            } else {
                    dirtyFlags |= 0x800000L;
                    visibilityNull = false;
            }
        }
        if ((dirtyFlags & 0x102L) != 0) {
            if (tintColor == (null)) {
                    dirtyFlags |= 0x400L;
                    tintColorNull = true;
            } else {
                    dirtyFlags |= 0x200L;
                    tintColorNull = false;
            }
        }
        if ((dirtyFlags & 0x104L) != 0) {
            if (title == (null)) {
                    dirtyFlags |= 0x10000L;
                    titleNull = true;
            } else {
                    dirtyFlags |= 0x8000L;
                    titleNull = false;
            }
        }
        if ((dirtyFlags & 0x108L) != 0) {
            if (subtitle == (null)) {
                    dirtyFlags |= 0x100000L;
                    subtitleNull = true;
            } else {
                    dirtyFlags |= 0x80000L;
                    subtitleNull = false;
            }
            // A null subtitle still gets placeholder text below, but titleView is set to GONE so
            // the placeholder is not shown. A non-null subtitle makes titleView VISIBLE.
            subtitleNotNull = subtitle != null;
            if ((dirtyFlags & 0x108L) != 0) {
                if (subtitleNotNull) {
                        dirtyFlags |= 0x40000L;
                } else {
                        dirtyFlags |= 0x20000L;
                }
            }
                subtitleVisibility = subtitleNotNull ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x110L) != 0) {
            if (icon == (null)) {
                    dirtyFlags |= 0x1000L;
                    iconNull = true;
            } else {
                    dirtyFlags |= 0x800L;
                    iconNull = false;
            }
        }
        if ((dirtyFlags & 0x140L) != 0) {
            if (textColor == (null)) {
                    dirtyFlags |= 0x4000L;
                    textColorNull = true;
            } else {
                    dirtyFlags |= 0x2000L;
                    textColorNull = false;
            }
        }
        if ((dirtyFlags & 0x180L) != 0) {
            if (secondaryTextColor == (null)) {
                    dirtyFlags |= 0x400000L;
                    secondaryTextColorNull = true;
            } else {
                    dirtyFlags |= 0x200000L;
                    secondaryTextColorNull = false;
            }
        }

        // a variable left null falls back to a default resource
        int iconTintColor = 0;
        // For example, after setTintColor(null) and a pass, tintColorNull is true, so the icon is
        // tinted with the background_link_share colour resource.
        if ((dirtyFlags & 0x102L) != 0) {
                iconTintColor = tintColorNull
                        ? getColorFromResource(this.iconView, de.weldetia.stashcat.R.color.background_link_share)
                        : tintColor.intValue();
        }
        Drawable iconDrawable = null;
        if ((dirtyFlags & 0x110L) != 0) {
                iconDrawable = iconNull
                        ? getDrawableFromResource(this.iconView, de.weldetia.stashcat.R.drawable.ic_business_white_24px)
                        : icon;
        }
        int subtitleViewTextColor = 0;
        if ((dirtyFlags & 0x140L) != 0) {
                subtitleViewTextColor = textColorNull
                        ? getColorFromResource(this.subtitleView, de.weldetia.stashcat.R.color.row_button)
                        : textColor.intValue();
        }
        // When the title bit is clear, title is set to null, but only the block guarded by that
        // same bit reads it, so nothing is written.
        if ((dirtyFlags & 0x104L) != 0) {
                if (titleNull) {
                    // A null title shows the placeholder string rather than empty text.
                    title = this.subtitleView.getResources().getString(de.weldetia.stashcat.R.string.placeholder);
                }
        } else {
                title = null;
        }
        if ((dirtyFlags & 0x108L) != 0) {
                if (subtitleNull) {
                    subtitle = this.titleView.getResources().getString(de.weldetia.stashcat.R.string.placeholder);
                }
        } else {
                subtitle = null;
        }
        int titleViewTextColor = 0;
        if ((dirtyFlags & 0x180L) != 0) {
                titleViewTextColor = secondaryTextColorNull
                        ? getColorFromResource(this.titleView, de.weldetia.stashcat.R.color.background_link_share)
                        : secondaryTextColor.intValue();
        }
        int rootVisibility = 0;
        if ((dirtyFlags & 0x101L) != 0) {
                // A null visibility keeps the header visible. Otherwise the integer goes straight
                // to setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
                rootVisibility = visibilityNull ? View.VISIBLE : visibility.intValue();
        }

        if ((dirtyFlags & 0x101L) != 0) {

            this.mRootLayout.setVisibility(rootVisibility);
        }
        if ((dirtyFlags & 0x120L) != 0) {

                this.mRootLayout.setEnabled(enabled);
        }
        // setImageTintList exists only from API 21, so older devices skip the tint.
        if ((dirtyFlags & 0x102L) != 0 && getBuildSdkInt() >= 21) {

                this.iconView.setImageTintList(Converters.convertColorToColorStateList(iconTintColor));
        }
        if ((dirtyFlags & 0x110L) != 0) {

                ImageViewBindingAdapter.setImageDrawable(this.iconView, iconDrawable);
        }
        if ((dirtyFlags & 0x108L) != 0) {

                // For example, setSubtitle("3 members") sets bit 0x8. The pass sees that 0x8 &
                // 0x108 is non-zero, writes the text into titleView and makes it VISIBLE, while
                // the blocks for other bits are skipped.
                TextViewBindingAdapter.setText(this.titleView, subtitle);
                this.titleView.setVisibility(subtitleVisibility);
        }
        if ((dirtyFlags & 0x180L) != 0) {

                this.titleView.setTextColor(titleViewTextColor);
        }
        if ((dirtyFlags & 0x104L) != 0) {

                TextViewBindingAdapter.setText(this.subtitleView, title);
        }
        if ((dirtyFlags & 0x140L) != 0) {

                this.subtitleView.setTextColor(subtitleViewTextColor);
        }
    }
    /**
     * Starts with every bit set, until the constructor's invalidateAll narrows it to 0x100.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
