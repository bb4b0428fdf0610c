/*
 * Checks a password against the policy taken from the app's appearance settings. On failure it
 * shows every broken rule as an error on the given EditText.
 */
package de.weldetia.stashcat.files;

import android.content.Context;
import android.widget.EditText;

import androidx.annotation.NonNull;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.model.enums.PasswordPolicy;

import java.util.List;

/**
 * Validiert die übergebenen Passwörter
 *
 */
public abstract class PasswordPolicyValidator {

    /**
     * Returns true only when the policy reports no failures. The password argument is the value
     * that gets checked, not the field's current text; the EditText supplies only the Context and
     * the place to show the error.
     */
    public static boolean checkPasswordPolicy(@NonNull EditText passwordEdit, String password) {
        Context context = passwordEdit.getContext();
        List<PasswordPolicy> errors = App.getAppComponent().getAppearanceSettings().getPasswordPolicy().checkPassword(password);
        if (!errors.isEmpty()) {
            StringBuilder text = new StringBuilder(context.getString(R.string.error_passwords_not_matching_policy));
            for (PasswordPolicy policy : errors) {
                switch (policy) {
                    case MIN_LENGTH:
                        // The minimum size is passed to the string resource as the fixed number 8,
                        // not read from the policy. For example, failures [MIN_LENGTH,
                        // SPECIAL_CHARS] give the header line followed by two bullet lines.
                        text.append("\n• ").append(context.getString(R.string.policy_password_min_size, 8));
                        break;
                    case ALPHANUMERIC:
                        text.append("\n• ").append(context.getString(R.string.policy_password_alphanumeric));
                        break;
                    case LOWER_UPPERCASE:
                        text.append("\n• ").append(context.getString(R.string.policy_password_lowe_uppercase));
                        break;
                    case SPECIAL_CHARS:
                        text.append("\n• ").append(context.getString(R.string.policy_password_special_char));
                        break;
                }
            }
            // Focus moves to the field that carries the error. A policy value without a case above
            // adds no bullet line, so the message then shows only the header for that rule.
            passwordEdit.setError(text.toString());
            passwordEdit.requestFocus();
            return false;
        }
        return true;
    }
}
