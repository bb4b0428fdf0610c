/*
 * Wraps the registration endpoints: each method queues a request on the task manager at the base
 * URL plus a fixed path, then maps the JSON response to simple values for a listener. The error
 * listener is handed to the task together with the success callback. Response mappers turn missing
 * fields into false, null or placeholder strings rather than raising errors. Construction fails
 * with IllegalStateException when the URL is null or empty.
 */
package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.params.auth2.EmailRequest;
import de.weldetia.stashcat_api.params.auth2.LoginRequest;
import de.weldetia.stashcat_api.params.auth2.RegisterRequest;
import de.weldetia.stashcat_api.params.auth2.TokenRequest;
import de.weldetia.stashcat_api.model.auth.UserInfo;

public class RegisterApi {
    private final TaskManager client;
    private final String baseUrl;

	RegisterApi(TaskManager client, String url) {
		this.client = client;
		// Checked before assignment so a bad URL fails at construction rather than producing
		// broken request paths later.
		if (url == null || url.isEmpty())
			throw new IllegalStateException("API: URL wurde nicht gesetzt.");
		this.baseUrl = url;
	}

    /**
     * Resend Validation Email
     *
     * @param params The parameters for resending a validation email
     * @param listener The listener to handle the responses
     */
    public void resendValidationEmail(EmailRequest params, RequestListener listener, ApiRequestTask.OnErrorListener errorListener) {
        // A missing success flag is reported as false.
        client.enqueue(baseUrl + "/register/resend_validation_email", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optBoolean("success", false)), errorListener));
    }

    /**
     * Checks the registration token
     *
     * @param params The request parameters
     * @param listener The listener to handle the responses
     */
    public void checkRegisterToken(TokenRequest params, CheckRegisterTokenListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/register/check_register_token", params, new ApiRequestTask.listenerModel(response -> {
            ServerJsonObject token = response.optJSONObject("token");
            // Each name field falls back to a fixed placeholder word when the server omits it.
            String company = token.optJSONObject("company").optString("name", "company");
            ServerJsonObject jUser = token.optJSONObject("user");
            // Joins first and last name with one space; first name "A" and last name "B" give "A
            // B".
            String user = jUser.optString("first_name", "firstName") + " " + jUser.optString("last_name", "lastName");
            String role = token.optJSONObject("role").optString("name", "role");
            listener.onResult(user, company, role);
        }, errorListener));
    }

    /**
     * Activates a Registration
     *
     * @param params The parameters for activating the registration
     * @param listener The listener to handle the responses
     */
    public void activateRegistration(RegisterRequest params, ActivateListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/register/activate", params, new ApiRequestTask.listenerModel(response -> {
            // Activation counts as successful only when a success object carries a non-empty key;
            // a missing object or key gives false.
            ServerJsonObject success = response.optJSONObject("success");
            String key = null;
            if (success != null) {
                key = success.optString("key");
            }
            if (key == null || key.isEmpty()) {
                listener.onResult(false);
            } else {
                listener.onResult(true);
            }
        }, errorListener));
    }

    /**
     * Checks user authentication.
     *
     * @param listener The listener which handles the response
     */
    public void checkAuth(LoginRequest params, CheckAuthListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/register/auth", params, new ApiRequestTask.listenerModel(response -> {
            ServerJsonObject jUser = response.optJSONObject("user");
            UserInfo userInfo = null;
            // Success requires a user object containing a userinfo object; if either is missing
            // the listener gets false and null.
            if (jUser != null) {
                ServerJsonObject jUserInfo = jUser.optJSONObject("userinfo");
                if (jUserInfo != null) {
                    userInfo = new UserInfo(jUserInfo);
                    listener.onResult(true, userInfo);
                    // Returning here keeps control from reaching the failure callback, so the
                    // listener is called exactly once per response.
                    return;
                }
            }
            listener.onResult(false, null);
        }, errorListener));
    }

    /**
     * userInfo is non-null exactly when success is true.
     */
    public interface CheckAuthListener {
        void onResult(boolean success, UserInfo userInfo);
    }

    public interface ActivateListener {
        void onResult(boolean success);
    }

    /**
     * Receives the joined display name, company name and role name, any of which may be a
     * placeholder word.
     */
    public interface CheckRegisterTokenListener {
        void onResult(String user, String company, String role);
    }

    public interface RequestListener {
        void onResult(boolean success);
    }
}
