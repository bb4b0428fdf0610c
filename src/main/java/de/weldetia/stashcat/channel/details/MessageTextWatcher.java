/*
 * Watches the message input. Each change counts as user activity and may emit a typing event, at
 * most one per 5 seconds, and the send button is enabled only while the trimmed text is non-empty.
 */
package de.weldetia.stashcat.channel.details;

import android.text.Editable;
import android.text.TextWatcher;

import de.weldetia.stashcat.callbacks.ActivityState;

class MessageTextWatcher implements TextWatcher {

    final ChatFragment fragment;

    MessageTextWatcher(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ActivityState.onUserActivity();

        // Avoid very frequent events
        if (System.currentTimeMillis() - fragment.lastEmitTime < 5000)
            return;
        // The event is skipped when the change position equals the replaced length. For example,
        // typing the first character gives start 0 and before 0, so nothing is emitted.
        if (start != before) {
            fragment.emitTyping();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text such as "  " keeps sending disabled.
        if(s.toString().trim().length() >= 1)
            fragment.setSendEnabled(true);
        else
            fragment.setSendEnabled(false);
    }
}
