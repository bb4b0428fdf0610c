// Stand-in for material FloatingActionButton: an ImageButton that is shown and hidden through its visibility and tells a listener.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Colours the touch ripple of the button's background. */
    public void setRippleColor(int color) {
        Drawable background = getBackground();
        // Ignored unless the background is a RippleDrawable, unlike material's button, which
        // always tints its ripple.
        if (background instanceof RippleDrawable) {
            ((RippleDrawable) background).setColor(ColorStateList.valueOf(color));
        }
    }

    public void show() {
        show(null);
    }

    public void hide() {
        hide(null);
    }

    /** The stand-in does not animate, so this is whether it is not visible now. */
    public boolean isOrWillBeHidden() {
        return getVisibility() != VISIBLE;
    }

    /** Whether it is visible now (no animation runs). */
    public boolean isOrWillBeShown() {
        return getVisibility() == VISIBLE;
    }

    private void show(OnVisibilityChangedListener listener) {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onShown(this);
        }
    }

    /** Hides the button, telling the listener when hidden. */
    public void hide(OnVisibilityChangedListener listener) {
        // Hides at once with no animation, so the listener is told before this returns.
        setVisibility(GONE);
        if (listener != null) {
            listener.onHidden(this);
        }
    }

    /** Told when the button was shown or hidden. */
    public abstract static class OnVisibilityChangedListener {
        public void onShown(FloatingActionButton fab) {
        }

        public void onHidden(FloatingActionButton fab) {
        }
    }
}
