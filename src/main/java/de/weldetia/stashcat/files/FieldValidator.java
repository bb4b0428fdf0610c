package de.weldetia.stashcat.files;

import android.util.Patterns;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import de.weldetia.stashcat.R;

/**
 * Checks the input of form fields. Each check returns true when the field passes. Otherwise it
 * sets an error text on the field, moves focus there and returns false, so the caller can stop.
 */
public abstract class FieldValidator {

    /** The field must hold at least one character other than whitespace. */
    public static boolean checkNotEmpty(@NonNull EditText field) {
        if (field.getText().toString().trim().isEmpty()) {
            return fail(field, R.string.field_cannot_be_empty);
        }
        return true;
    }

    /**
     * Another name for checkNotEmpty.
     */
    public static boolean isFilled(@NonNull EditText field) {
        return checkNotEmpty(field);
    }

    /**
     * Another name for checkNotEmpty.
     */
    public static boolean validateNotEmpty(@NonNull EditText field) {
        return checkNotEmpty(field);
    }

    /** Both fields must hold the same text; the error goes to the second (repeat) field. */
    public static boolean checkEquals(@NonNull EditText field, @NonNull EditText repeatField, @StringRes int errorRes) {
        // The texts must match exactly: no trimming, and case counts.
        if (!field.getText().toString().equals(repeatField.getText().toString())) {
            return fail(repeatField, errorRes);
        }
        return true;
    }

    /**
     * Another name for checkEquals.
     */
    public static boolean passwordsMatch(@NonNull EditText field, @NonNull EditText repeatField, @StringRes int errorRes) {
        return checkEquals(field, repeatField, errorRes);
    }

    /**
     * Another name for checkEquals.
     */
    public static boolean validateMatch(@NonNull EditText field, @NonNull EditText repeatField, @StringRes int errorRes) {
        return checkEquals(field, repeatField, errorRes);
    }

    /** The field must hold an email address. */
    public static boolean validateEmail(@NonNull EditText field) {
        // An empty field reports the empty-field error rather than the email error.
        if (!checkNotEmpty(field)) {
            return false;
        }
        // Surrounding whitespace is ignored for the match. The text in the field is left as it is.
        if (!Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches()) {
            return fail(field, R.string.server_message_email_is_not_valid);
        }
        return true;
    }

    /** The field must hold at least {@code minLength} characters. */
    public static boolean validateMinLength(@NonNull EditText field, int minLength, @StringRes int errorRes) {
        // The raw length counts, including whitespace. It is counted in UTF-16 chars.
        if (field.getText().length() < minLength) {
            return fail(field, errorRes);
        }
        return true;
    }

    private static boolean fail(EditText field, @StringRes int errorRes) {
        // Every failed check goes through here, so the field always shows the error and takes
        // focus.
        field.setError(field.getContext().getString(errorRes));
        field.requestFocus();
        return false;
    }
}
