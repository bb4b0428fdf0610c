/*
 * Resets the login screen to its first step whenever the entered text changes. It hides the
 * password field and the alternative login button, and turns the main button back into an enabled
 * continue button that runs the activity's check listener.
 */
package de.weldetia.stashcat.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import de.weldetia.stashcat.R;

class LoginTextWatcher implements TextWatcher {

    final LoginActivity activity;

    LoginTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        activity.passwordLayout.setVisibility(View.GONE);
        activity.loginWithButton.setVisibility(View.GONE);
        activity.loginButton.setOnClickListener(activity.checkListener);
        activity.loginButton.setText(R.string.string_continue);
        activity.loginButton.setEnabled(true);
    }

    /**
     * Only onTextChanged does anything; the before and after callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
