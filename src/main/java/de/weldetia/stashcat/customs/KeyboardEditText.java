/*
 * Edit text built on the microphone-aware field that stores a KeyboardListener set by callers. Its
 * focus and pre-IME key overrides pass everything to the superclass unchanged, so input behaves as
 * in the parent class.
 */
package de.weldetia.stashcat.customs;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class KeyboardEditText extends CustomAppCompatEditText {

    KeyboardListener keyboardListener;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returns the superclass result, so key events seen before the IME are handled exactly as
        // in the parent.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyboardListener {
    }

    public void setOnKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }
}
