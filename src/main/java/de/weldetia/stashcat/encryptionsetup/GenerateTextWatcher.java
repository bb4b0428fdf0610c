package de.weldetia.stashcat.encryptionsetup;

import android.text.Editable;
import android.text.TextWatcher;

import de.weldetia.stashcat.activities.CryptoActivity;

/**
 * Listens to text changes of the password inputs
 */
class GenerateTextWatcher implements TextWatcher {

    /**
     * Reads both password fields of this fragment, not only the text passed in.
     */
    final GenerateKeyFragment fragment;

    GenerateTextWatcher(GenerateKeyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Updates the state of the generate button depending on whether both password inputs have text
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        CryptoActivity activity = ((CryptoActivity) fragment.getActivity());
        // Skipped while loading, so typing during a submission cannot re-enable the button.
        if (activity == null || activity.isLoading())
            return;
        // Enabled only when both fields hold at least one character; validity is checked on
        // submit.
        boolean hasText = this.fragment.passwordInput.getText().length() > 0 && this.fragment.passwordRepeatInput.getText().length() > 0;
        activity.setButtonEnabled(CryptoActivity.ButtonType.POSITIVE, hasText);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
