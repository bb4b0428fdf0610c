/*
 * Copies the input text into InviteUsersFragment.message on each change, where
 * UserKeyErrorCallback reads it to build the invitation parameters. The before and after hooks do
 * nothing.
 */
package de.weldetia.stashcat.channel.details;

import android.text.Editable;
import android.text.TextWatcher;

class ChatTextWatcher implements TextWatcher {
    final InviteUsersFragment chatFragment;

    ChatTextWatcher(InviteUsersFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        this.chatFragment.message = charSequence.toString();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
