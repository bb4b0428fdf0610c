/*
 * Emoji-capable text input field. On creation, if the app's appearance settings disable the
 * microphone, it sets private IME options that ask the keyboard to hide its voice key. All three
 * constructors call the same helper after the superclass is built.
 */
package de.weldetia.stashcat.customs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.emoji.widget.EmojiAppCompatEditText;

import de.weldetia.stashcat.globals.App;

/**
 * EditText mit privateImeOption Flag
 */
public class CustomEmojiAppCompatEditText extends EmojiAppCompatEditText {

    public CustomEmojiAppCompatEditText(Context context) {
        super(context);

        applyPrivateImeOptions();
    }

    public CustomEmojiAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyPrivateImeOptions();
    }

    public CustomEmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyPrivateImeOptions();
    }

    private void applyPrivateImeOptions() {
        // The setting is read once at construction, so existing fields keep their options when it
        // changes.
        if (!App.getAppComponent().getAppearanceSettings().isMicrophoneEnabled()) {
            setPrivateImeOptions("nm,com.google.android.inputmethod.latin.noMicrophoneKey");
        }
    }
}
