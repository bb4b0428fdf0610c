/*
 * Maps error texts returned by the server to localized resource strings using two exact-match
 * lookup tables: one for full English sentences and one for short error codes. translateError
 * chains them. It tries the error's message against the sentence table, then its title against the
 * code table, and finally falls back to the untranslated message or title. Both tables return an
 * empty string when nothing matches, and translateError tests for that empty string to move to the
 * next step. Resource strings come from the passed Context or, in the one-argument overload, from
 * the application context.
 */
package de.weldetia.stashcat.files;

import android.content.Context;

import androidx.annotation.NonNull;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.error.ApiError;

/**
 * Diese Klasse liefert lokalisierte Fehlermeldungen für bekannte English Fehlermeldungen des
 * Servers.
 *
 */
public abstract class ServerMessageTranslator {

    /**
     * Versucht einen {@link ApiError} oder eine Server-Nachricht zu übersetzen
     *
     * @param error den ApiError der behandelt werden soll welcher aufgetreten ist
     * @return String der übersetzten Fehler Message.
     *         Wenn kein passender String zum Übersetzen in {@link ServerMessageTranslator#translateServerMessage(String, Context)}
     *         vorhanden ist, dann wird versucht den Titel des {@link ApiError} zu übersetzen.
     *         Wenn auch dafür keine Übersetzung existiert, wird die Server-Message aus dem {@link ApiError} genommen,
     *         oder, wenn diese leer ist, der Titel.
     */
    @NonNull
    public static String translateError(final ApiError error) {
        // Delegates with the application-wide context from App, so it can be called where no
        // Activity or View context is at hand. The result follows the same fallback chain as the
        // two-argument overload.
        return translateError(error, App.getAppContext());
    }

    /**
     * Versucht einen {@link ApiError} oder eine Server-Nachricht zu übersetzen
     *
     * @param error   den ApiError der behandelt werden soll welcher aufgetreten ist
     * @param context Context welcher geliehen wird, an dem dann später die Strings aus den
     *                Resources geholt werden
     * @return String der übersetzten Fehler Message.
     *         Wenn kein passender String zum Übersetzen in {@link ServerMessageTranslator#translateServerMessage(String, Context)}
     *         vorhanden ist, dann wird versucht den Titel des {@link ApiError} zu übersetzen.
     *         Wenn auch dafür keine Übersetzung existiert, wird die Server-Message aus dem {@link ApiError} genommen,
     *         oder, wenn diese leer ist, der Titel.
     */
    @NonNull
    public static String translateError(@NonNull final ApiError error, @NonNull final Context context) {
        // First the full message is looked up in the sentence table. For example, a message of
        // "wrong credentials" returns the localized wrong-credentials text here, and neither the
        // title nor the raw text is consulted. getMessage() must not be null, because switching on
        // a null String throws a NullPointerException.
        String returnError = translateServerMessage(error.getMessage(), context);
        if (returnError.isEmpty()) {
            // The title is tried only when the sentence table had no match, and only against the
            // short-code table. For example, message "something new" with title "auth_invalid"
            // yields the auth-invalid resource text.
            returnError = translateShortServerMessage(error.getTitle(), context);
        }
        // Neither table matched, so untranslated text is returned instead of an empty string.
        if (returnError.isEmpty()) {
            // Message "something new" with an unknown title "foo" returns "something new". An
            // empty message with title "foo" falls through both tables, because the empty string
            // matches no case, and returns "foo". If both are empty, the result is empty.
            if (!error.getMessage().isEmpty()) {
                returnError = error.getMessage();
            } else {
                returnError = error.getTitle();
            }
        }
        return returnError;
    }

    /**
     * Versucht eine vom Server gelieferte Server Nachricht zu übersetzen
     *
     * @param error   die Server Nachricht, welche übersetzt werden soll
     * @param context Context welcher geliehen wird, an dem dann später die Strings aus den
     *                Resources geholt werden
     * @return String der übersetzten Fehler Message.
     *         Wenn kein passender String zu error vorhanden ist dann wird ein leerer String zurückgegeben
     */
    @NonNull
    public static String translateServerMessage(@NonNull final String error, @NonNull final Context context) {
        // A String switch compares with equals, so a match needs the exact text: same case, same
        // punctuation including any trailing period, and no surrounding whitespace. "Wrong
        // credentials" or "wrong credentials." both reach the default branch.
        switch (error) {
            //== SETTINGS2 ==
            case "new_password and old_password are required to change the password.":
                return context.getString(R.string.server_message_missing_new_pass_old_pass);
            // The number in this server sentence is only matched as part of the string. The
            // resource is fetched without format arguments, so any number in the localized text
            // comes from the resource itself.
            case "new_password must be at least 8 characters long.":
                return context.getString(R.string.server_message_password_to_short);
            case "existing password was not correct.":
                return context.getString(R.string.server_message_old_password_incorrect);
            //== EMAIL ==
            case "please submit a email address.":
                return context.getString(R.string.server_message_missing_email);
            case "the submitted email address is invalid.":
                return context.getString(R.string.server_message_email_invalid);
            // This is one of several already-in-use wordings in the table, alongside "email
            // address is already in use." and "email is already in use" further down. Each is
            // compared whole, so every wording needs its own case, and each returns its own
            // resource.
            case "the submitted email address is already in use.":
                return context.getString(R.string.server_message_email_invalid_already_in_use);
            //== LOGIN ==
            case "a company setting is preventing this account from self-deletion.":
                return context.getString(R.string.server_message_self_deletion_prohibited);
            case "missing values, credentials required":
                return context.getString(R.string.server_message_login_no_credential);
            case "wrong credentials":
                return context.getString(R.string.server_message_login_wrong_credentials);
            case "email address must be validated first":
                return context.getString(R.string.server_message_login_email_not_validated);
            //== AUTH ==
            case "auth is no longer valid, reauth necessary":
                return context.getString(R.string.server_message_auth_expired);
            case "logout was not successful":
                return context.getString(R.string.server_message_auth_logout_failed);
            case "password of this account can not be changed.":
                return context.getString(R.string.server_message_auth_cant_change_password);
            //== WEBSOCKET ==
            case "messaging has been disabled":
                return context.getString(R.string.server_message_messaging_has_been_deactivated_by_school);
            //== PUSH TOKEN ==
            case "a device_id has to be specified to deactivate an existing device.":
                return context.getString(R.string.server_message_missing_device_id_deactivate);
            case "missing values, device_id und client_key required":
                return context.getString(R.string.server_message_missing_device_id_client_key);
            case "missing values, auth token, provider_id & device_id required":
                return context.getString(R.string.server_message_missing_device_id_auth_token_provider_id);
            case "missing values, device_id required":
                return context.getString(R.string.server_message_missing_device_id);

            // These entries follow the push-token group without a heading of their own. Their
            // position in the switch has no effect on matching, since each case is an independent
            // exact comparison.
            case "missing values, email is required and has to be valid.":
                return context.getString(R.string.server_message_missing_valid_email);
            case "user is no member of defined company.":
                return context.getString(R.string.server_message_not_a_company_member);
            // Channel sentences about missing parameters differ in small details, such as
            // "channel_id is undefined" versus "channel_id or channel_name undefined.", and each
            // maps to its own resource. A new wording therefore cannot reuse the closest-looking
            // case.
            case "channel_id undefined or channel_name and company_id undefined":
                return context.getString(R.string.server_message_missing_channel_id_channel_name_or_company_id);
            case "channel_id is undefined":
                return context.getString(R.string.server_message_missing_channel_id);
            case "channel_id or channel_name undefined.":
                return context.getString(R.string.server_message_missing_channel_id_or_channel_name);
            case "this name is not available.":
                return context.getString(R.string.server_message_name_not_available);
            //== CHANNEL ==
            case "channel_id or user_id is undefined.":
                return context.getString(R.string.server_message_missing_channel_id_or_user_id);
            case "channel_id or users undefined":
                return context.getString(R.string.server_message_missing_channel_id_or_users);
            case "please submit a channel id to check for upgrade":
                return context.getString(R.string.server_message_missing_channel_id_check_upgrade);
            case "please submit a channel id to search for contacts":
                return context.getString(R.string.server_message_missing_channel_id_available_invites);
            case "company_id has to be defined to get channel recommendations":
                return context.getString(R.string.server_message_missing_company_id_recommendations);
            case "public channels can not be encrypted.":
                return context.getString(R.string.server_message_cant_encrypt_public_channels);
            case "the users array is either not existent or invalid json.":
                return context.getString(R.string.server_message_missing_or_invalid_users_array);
            case "user is already member of defined channel":
                return context.getString(R.string.server_message_already_channel_member);
            case "channel not found, password or invite required":
                return context.getString(R.string.server_message_channel_not_found_or_invite_only);
            case "channel was not found in database.":
                return context.getString(R.string.server_message_channel_not_found);
            case "error while leaving channel":
                return context.getString(R.string.server_message_error_leave_channel);
            // Refusals for creating, inviting, deleting and checking for upgrade each have their
            // own sentence and resource. None of them share a branch, unlike the two not-a-member
            // wordings below.
            case "account has no permission to create channels":
                return context.getString(R.string.server_message_no_create_channel_permission);
            // Two different server wordings for the same condition fall through to one shared
            // resource, so either sentence yields the same not-a-channel-member text.
            case "user is no member of defined channel.":
            case "user is not a member of this channel.":
                return context.getString(R.string.server_message_not_a_channel_member);
            case "you have no permission to invite users to this channel.":
                return context.getString(R.string.server_message_no_invite_channel_permission);
            case "no permission to delete this channel":
                return context.getString(R.string.server_message_no_delete_permission);
            case "no permission to check for upgrade":
                return context.getString(R.string.server_message_no_check_upgrade_permission);
            // These two creation failures differ only in the text after the comma, and each gets
            // its own resource.
            case "channel could not be created, already exists?":
                return context.getString(R.string.server_message_channel_could_not_be_created);
            case "channel could not be created, name already in use":
                return context.getString(R.string.server_message_channel_could_not_be_created_name_in_use);
            case "user is no admin of defined channel.":
                return context.getString(R.string.server_message_not_a_channel_manager);
            //== FILES ==
            case "a folder with this name already exists at the destination.":
                return context.getString(R.string.server_message_folder_already_exists);
            //== REGISTRATION ==
            case "registration key missing.":
                return context.getString(R.string.server_message_registration_key_missing);
            case "account already active.":
                return context.getString(R.string.server_message_account_already_active);
            case "key is not valid.":
                return context.getString(R.string.server_message_key_is_not_valid);
            case "token is missing.":
                return context.getString(R.string.server_message_token_is_missing);
            case "token is not valid.":
                return context.getString(R.string.server_message_token_is_not_valid);
            case "email is missing.":
                return context.getString(R.string.server_message_email_is_missing);
            case "email address is not valid.":
                return context.getString(R.string.server_message_email_address_is_not_valid);
            case "registration key or token missing.":
                return context.getString(R.string.server_message_registration_key_or_token_missing);
            case "registration data or user_id missing.":
                return context.getString(R.string.server_message_registration_data_or_user_id_missing);
            case "password is not allowed, min length required.":
                return context.getString(R.string.server_message_password_is_not_allowed_min_length_required);
            case "password and password repeat are not the same.":
                return context.getString(R.string.server_message_password_and_password_repeat_are_not_the_same);
            case "email address is already registered, please submit an user_id to connect this key to an existing account.":
                return context.getString(R.string.server_message_email_address_already_registered_submit_user_id_to_connect_key_to_account);
            case "first or last name was not valid.":
                return context.getString(R.string.server_message_first_or_last_name_was_not_valid);
            // This sentence is a suffix of the EMAIL-group sentence "the submitted email address
            // is already in use.". Because the whole string is compared, it matches only when sent
            // without the leading words, and it returns a separate resource.
            case "email address is already in use.":
                return context.getString(R.string.server_message_email_address_is_already_in_use);
            case "the account could not be created, please try again.":
                return context.getString(R.string.server_message_account_could_not_be_created_try_again);
            //== REGISTER ==
            case "email is not present or not valid.":
                return context.getString(R.string.server_message_email_not_present_or_not_valid);
            case "captcha challenge was incorrect or missing.":
                return context.getString(R.string.server_message_captcha_incorrect_or_missing);
            case "first_name, last_name, email, password and company_name are required.":
                return context.getString(R.string.server_message_first_name_last_name_email_pass_company_name_required);
            case "email is not valid.":
                return context.getString(R.string.server_message_email_is_not_valid);
            case "email is already in use":
                return context.getString(R.string.server_message_email_is_already_in_use);
            // This token is also a case in translateShortServerMessage, mapped to a different
            // resource there. Which one is used depends on whether the token arrives as the
            // message, which is tried here first, or only as the title.
            case "unknow_error_occurred":
                return context.getString(R.string.server_message_unknown_error);
            // An empty string, not null, marks "no translation". translateError checks for it with
            // isEmpty() to move on to the next fallback.
            default:
                return "";
        }
    }

    /**
     * Versucht eine vom Server gelieferte Server Nachricht zu übersetzen
     *
     * @param error die Server Nachricht, welche übersetzt werden soll
     * @return String der übersetzten Fehler Message.
     *         Wenn kein passender String zu error vorhanden ist dann wird ein leerer String zurückgegeben
     */
    @NonNull
    public static String translateShortServerMessage(@NonNull final String error, @NonNull final Context context) {
        // Follows the same exact-match rules as translateServerMessage, but is keyed by short
        // codes. translateError tries it only against an ApiError's title, while other callers may
        // pass any code string directly.
        switch (error) {
            // == Short error messages ===
            case "new_password_to_short":
                // For example, a title of "new_password_to_short" yields the short-password text,
                // while "New_password_to_short" would not match and returns an empty string.
                return context.getString(R.string.server_short_short_password);
            case "old_password_incorrect":
                return context.getString(R.string.server_short_incorrect_password);
            case "email_invalid":
                return context.getString(R.string.server_short_invalid_email);
            case "no_picture_recieved":
                return context.getString(R.string.server_short_no_picture);
            case "no_device_id_specified":
                return context.getString(R.string.server_short_no_device_id);
            case "self_deletion_prohibited":
                return context.getString(R.string.server_short_self_deletion_prohibited);
            case "auth_failed":
                return context.getString(R.string.server_short_auth_failed);
            case "auth_invalid":
                return context.getString(R.string.server_short_auth_invalid);
            case "lease_error":
                return context.getString(R.string.server_short_auth_lease_error);
            case "email_not_validated":
                return context.getString(R.string.server_short_auth_email_not_validated);
            case "conversations_deactivated":
                return context.getString(R.string.server_short_messaging_disabled);
            // Unlike most codes, this one and "duplicate name" below contain spaces rather than
            // underscores. They match only with the spaces exactly as written.
            case "membership already created":
                return context.getString(R.string.server_short_membership_already_created);
            case "error_joining_channel":
                return context.getString(R.string.server_short_error_joining_channel);
            case "error_leaving_channel":
                return context.getString(R.string.server_short_error_leaving_channel);
            case "error_creating_channel":
                return context.getString(R.string.server_short_error_creating_channel);
            case "channel_exists":
                return context.getString(R.string.server_short_channel_exists);
            case "invalid_or_missing_users_array":
                return context.getString(R.string.server_short_missing_or_invalid_users_array);

            // "no_invite_permission", "no_channel_permission" and the generic "no_permission" are
            // distinct keys, each returning its own resource. A code that merely contains one of
            // them as a substring matches none of them.
            case "no_invite_permission":
                return context.getString(R.string.server_short_no_invite_permission);
            case "no_channel_permission":
                return context.getString(R.string.server_short_no_channel_permission);
            case "no_channel_id":
                return context.getString(R.string.server_short_no_channel_id);
            case "channel_not_found":
                return context.getString(R.string.server_short_channel_not_found);
            case "channel_is_public":
                return context.getString(R.string.server_short_channel_is_public);
            case "missing_values":
                return context.getString(R.string.server_short_missing_values);
            case "no_permission":
                return context.getString(R.string.server_short_no_permission);
            case "name_not_available":
                return context.getString(R.string.server_short_name_not_available);
            case "not_a_member":
                return context.getString(R.string.server_short_not_a_member);
            case "error_occurred":
                return context.getString(R.string.server_short_error_occurred);
            case "unknow_error_occurred":
                return context.getString(R.string.server_short_unknown_error);
            case "duplicate name":
                return context.getString(R.string.server_short_duplicate_name);
            //== uncommon ==
            case "Network is unreachable":
                // Unlike the other keys, this text is capitalized, and matching is case-sensitive,
                // so only the exact spelling "Network is unreachable" returns the no-network
                // string.
                return context.getString(R.string.server_short_no_network);

            // No match yields an empty string; in translateError this leads to the untranslated
            // message or title being shown.
            default:
                return "";
        }
    }
}
