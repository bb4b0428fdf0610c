/*
 * Text input field that reads the app's appearance settings on creation. When the microphone is
 * disabled there, it sets private IME options that ask the keyboard to hide its voice key. All
 * three constructors call the same helper after the superclass is built, so the option applies
 * however the view is created.
 */
package de.weldetia.stashcat.customs;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import de.weldetia.stashcat.globals.App;

/**
 * EditText mit privateImeOption Flag
 */
public class CustomAppCompatEditText extends TextInputEditText {

    public CustomAppCompatEditText(Context context) {
        super(context);

        applyPrivateImeOptions();
    }

    public CustomAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyPrivateImeOptions();
    }

    public CustomAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyPrivateImeOptions();
    }

    private void applyPrivateImeOptions() {
        // The setting is read once per view, so a later change affects only fields created
        // afterwards.
        if (!App.getAppComponent().getAppearanceSettings().isMicrophoneEnabled()) {
            setPrivateImeOptions("nm,com.google.android.inputmethod.latin.noMicrophoneKey");
        }
    }
}
