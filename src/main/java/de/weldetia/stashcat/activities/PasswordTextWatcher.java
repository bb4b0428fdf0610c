/*
 * Keeps the login activity's login button enabled exactly while the watched password field is
 * non-empty; only the on-change callback acts, and the before and after callbacks do nothing.
 */
package de.weldetia.stashcat.activities;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {
  
    final LoginActivity activity;
    
    PasswordTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        //noop
    }
    
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Enables the button while the password field holds text.
        activity.loginButton.setEnabled(s.length() > 0);
    }
    
    @Override
    public void afterTextChanged(final Editable s) {
        //noop
    }
}
