package de.weldetia.stashcat_api.tasks;

import android.os.AsyncTask;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.certificates.SignatureVerifier;
import de.weldetia.stashcat_api.endpoints.TaskManager;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.error.models.ApiStatus;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.params.RequestParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Background running task responsible for executing API calls.
 */
public final class ApiRequestTask extends AsyncTask<RequestParams, Integer, Void> implements Callback {
    private final TaskManager taskManager;
    private final String tag = getClass().getSimpleName();
    private final String url;
    private final ArrayList<listenerModel> listeners;
    private ApiError result = null;
    private volatile Call call;

    /**
     * Creates a new {@link ApiRequestTask} with the passed Url.
     *
     * @param url         The URL of the API-Method to call.
     * @param taskManager The Manager, that handles requests
     */
    public ApiRequestTask(String url, TaskManager taskManager) {
        this.url = url;
        this.listeners = new ArrayList<>();
        this.taskManager = taskManager;
    }

    @Override
    protected Void doInBackground(RequestParams... requestParams) {
        // set error immediately, when secured action is done without client key
        if (requestParams.length > 0 && requestParams[0] != null && requestParams[0].needsClientKey() && !ApiConfig.hasAccessToken()) {
            result = new ApiError(ErrorCode.LOGIN_NEEDED_ERROR, "Not logged in", "You need to be signed in for this action", getMaskedUrl());
            // The error is delivered through the same async path as server errors, so listeners
            // see one callback style.
            notifyResult(null, result);
            return null;
        }

        StashLogger.debug(tag, "Connect to Server");

        // With no params or a null first param, an empty form is posted.
        Map<String, String> map = requestParams.length > 0 && requestParams[0] != null ? requestParams[0].toParams() : new HashMap<>();

        OkHttpClient httpClient = ApiConfig.getApiClient();
        // Add form data
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Null values are dropped and logged instead of being added to the form.
            if (entry.getValue() != null) {
                formBuilder.add(entry.getKey(), entry.getValue());
            } else {
                StashLogger.error(tag, "Map-Value was null on Key \"%s\"", entry.getKey());
            }
        }

        FormBody requestBody = formBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(requestBody);
        Request request = builder.build();

        // send request asynchronously
        call = httpClient.newCall(request);
        // The call is enqueued and this task acts as its callback, so doInBackground returns
        // before the response; onPostExecute and removeTask can run first.
        call.enqueue(this);

        return null;
    }

    /**
     * Adds the given listener-pair as callback.
     */
    public void addListener(listenerModel listener) {
        listeners.add(listener);
    }

    public String getMaskedUrl() {
        // maskParams always gets "", so this always ends in "?=" followed by the mask and never
        // shows parameter values.
        return url + "?" + maskParams("");
    }

    private String maskParams(String urlParams) {
        StringBuilder sb = new StringBuilder();
        String[] lines = urlParams.split("&");
        int i = 0;
        for (String line : lines) {
            i++;
            // Replace value with one single emoji
            line = line.split("=")[0] + "=" + "\uD83D\uDD95\uD83C\uDFFB";
            // Appends "&" between pairs but not after the last one.
            if (i < lines.length) line += "&";
            sb.append(line);
        }
        return sb.toString();
    }

    // called from request task
    private void notifyResult(ServerJsonObject payload, ApiError error) {
        // A cancelled task has already told its listeners; a late answer is dropped.
        if (isCancelled()) {
            return;
        }
        // Listeners run on the thread pool, not the main thread; callers must switch threads for
        // UI work.
        THREAD_POOL_EXECUTOR.execute(() -> {
            // we have a payload, so we call the completion callback
            if (payload != null) {
                StashLogger.debug(tag, "Server beendet");
                notifyCompletion(payload);
            } else {
                // apply error callback
                notifyError(error);
            }
        });
    }

    @Override
    protected void onPostExecute(Void o) {
        super.onPostExecute(o);
        // Done once doInBackground returns, which is before the enqueued call finishes.
        taskManager.removeTask(this);
    }

    /**
     * Cancels the task and notifies all assigned ErrorListeners with {@link ErrorCode#ACTION_CANCELED}
     */
    public void cancelRequest() {
        // cancel(false) does not abort the enqueued call, so the call is cancelled as well; a
        // later response or failure is dropped in notifyResult.
        cancel(false);
        if (call != null) {
            call.cancel();
        }
        notifyError(new ApiError(ErrorCode.ACTION_CANCELED, "Canceled", "The action got canceled", getMaskedUrl()));
    }

    private void notifyCompletion(ServerJsonObject payload) {
        for (listenerModel listener : listeners) {
            if (listener.getCompletionListener() != null) {
                try {
                    listener.getCompletionListener().onCompletion(payload);
                } catch (org.json.JSONException e) {
                    // A payload field the listener needs is missing or unreadable.
                    StashLogger.error(tag, "Json parse error: \nConn-Param: %s\n", e, getMaskedUrl());
                    if (listener.getErrorListener() != null) {
                        listener.getErrorListener().onError(new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim Verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.", getMaskedUrl()));
                    }
                }
            }
        }
    }

    private void notifyError(ApiError error) {
        // A null error notifies no one, so a failure without an error object is silent.
        if (error != null) {
            for (listenerModel listener : listeners) {
                if (listener.getErrorListener() != null) {
                    listener.getErrorListener().onError(error);
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The check looks two levels down the cause chain; when the first cause is missing it
        // falls back to unknown error.
        Throwable cause = e.getCause() != null ? e.getCause().getCause() : null;
        if (cause != null && cause.getMessage() != null && cause.getMessage().toLowerCase().contains("network is unreachable")) {
            this.result = new ApiError(ErrorCode.NO_NETWORK_ERROR, "Network is unreachable", e.getCause().getMessage(), getMaskedUrl());
        } else {
            this.result = new ApiError(ErrorCode.UNKNOWN_ERROR, "unknow_error_occurred", "An unknown server error occurred while processing the request", getMaskedUrl());
        }
        StashLogger.error(tag, "IOException occured: \nConn-Param: %s\n", e, getMaskedUrl());
        notifyResult(null, result);
    }

    @Override
    public void onResponse(Call call, Response response) {
        ResponseBody body;

        int httpCode = response.code();
        body = response.body();

        ServerJsonObject payload = null;

        if (response.isSuccessful() && body != null) {
            try {
                // The raw body string is kept because the signature is checked against exactly
                // this text.
                String responseData = body.string();
                final ServerJsonObject object = new ServerJsonObject(responseData);
                boolean result = false;
                try {
                    // A missing signature is logged and counts as a failed check, so unsigned
                    // replies are rejected.
                    result = SignatureVerifier.verifyJsonSignature(responseData, object);
                } catch (SignatureVerifier.MissingSignatureException e) {
                    StashLogger.error(tag, "failed to check signature", e);
                }

                if (result) {
                    StashLogger.debug(tag, "signature successfully verified");
                } else {
                    StashLogger.error(tag, "failed to verify the signature");
                    this.result = new ApiError(
                        ErrorCode.INVALID_SIGNATURE_ERROR,
                        "Ung\u00fcltige Signatur",
                        "Die Signatur der Anfrage ist ung\u00fcltig, bitte versuch es sp\u00e4ter erneut.",
                        getMaskedUrl()
                   );
                    notifyResult(null, this.result);
                    // Returning here skips the status check, so unsigned data never reaches
                    // completion listeners.
                    return;
                }
                // Server error
                ApiStatus status = new ApiStatus(object.getJSONObject("status"));
                if (status.getStatus().equals("FAILED") || status.getStatus().equals("ERROR")) {
                    // A session failure only notifies the task manager; result stays unset, so no
                    // error listener is called.
                    if (status.getCode().equals("app_auth_not_ok")) {
                        // User not valid
                        StashLogger.error(tag, "doInBackground: Session error");
                        taskManager.notifySessionError();
                    } else {
                        this.result = new ApiError(status.getCode(), status.getMessage(), getMaskedUrl());
                    }
                } else {
                    // unwrap the payload, if present
                    payload = object.has("payload") ? object.getJSONObject("payload") : object;
                }
            } catch (org.json.JSONException | IOException e) {
                this.result = new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim Verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.", getMaskedUrl());
                StashLogger.error(tag, "Json parse error: \nConn-Param: %s\n", e, getMaskedUrl());
            } finally {
                // The response is closed on every path inside this branch, including JSON errors
                // and the signature return.
                response.close();
            }
        } else {
            // Non-success codes or an empty body become an error built from the HTTP code.
            this.result = new ApiError(httpCode, getMaskedUrl());
            response.close();
        }

        // Payload takes priority: a non-null payload means completion, otherwise the stored error,
        // if any, goes to error listeners.
        notifyResult(payload, result);
    }

    /**
     * A pair holding both Callbacks, which get executed, depending on the state of the {@link ApiRequestTask}.
     */
    public static class listenerModel {
        private OnCompletionListener completionListener;
        private OnErrorListener errorListener;

        /**
         * Creates a new pair of two Listeners.
         *
         * @param completionListener Called on successful completion of the API-Method
         * @param errorListener      Called on any error, that occurs when running the API-Method
         */
        public listenerModel(OnCompletionListener completionListener, OnErrorListener errorListener) {
            this.completionListener = completionListener;
            this.errorListener = errorListener;
        }

        OnCompletionListener getCompletionListener() {
            return completionListener;
        }

        OnErrorListener getErrorListener() {
            return errorListener;
        }
    }

    /**
     * Listener class, that is called, when an {@link ApiError} occurred.
     */
    public interface OnErrorListener {
        /**
         * Called whenever an Error occurred.
         *
         * @param error The occurred error
         */
        void onError(ApiError error);
    }

    /**
     * Listener class, that is called when a successful execution of the API-Method occurred.
     */
    public interface OnCompletionListener {
        /**
         * Called on successful execution of the API-Method.
         *
         * @param payload The Payload, that the ApiMethod returned.
         */
        void onCompletion(ServerJsonObject payload) throws org.json.JSONException;
    }
}
