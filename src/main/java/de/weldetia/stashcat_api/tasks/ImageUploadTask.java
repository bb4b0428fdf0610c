/*
 * Uploads a profile image as a multipart form on a background thread and reports the outcome on
 * the main thread. doInBackground posts client_key, device_id and the base64 image with a blocking
 * call and verifies the response signature. It then returns the "payload" object, or returns null
 * after storing an ApiError in the error field. onPostExecute passes the payload to the completion
 * listener, or passes the stored error to the error listener. onProgressUpdate forwards a progress
 * value to an optional status listener.
 */
package de.weldetia.stashcat_api.tasks;

import android.os.AsyncTask;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.certificates.SignatureVerifier;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.error.models.ApiStatus;
import de.weldetia.stashcat_api.params.account.ProfileImageRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class ImageUploadTask extends AsyncTask<ProfileImageRequest, Integer, org.json.JSONObject> {

    private final String tag = getClass().getSimpleName();
    private final ImageUploadTask.OnCompletionListener completionListener;
    private final ImageUploadTask.OnStatusListener statusListener;
    private final ImageUploadTask.OnErrorListener errorListener;
    private final String url;
    /**
     * Taken from ApiConfig once in the constructor and used for this task's single upload.
     */
    private final OkHttpClient httpClient;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask guarantees that onPostExecute
     * sees the write. It is set on every path where doInBackground returns normally with a null
     * payload.
     */
    private ApiError error = null;

    public ImageUploadTask(String url,
                           ImageUploadTask.OnCompletionListener completionListener,
                           ImageUploadTask.OnErrorListener errorListener,
                           OnStatusListener statusListener) {
        this.url = url;
        this.completionListener = completionListener;
        this.errorListener = errorListener;
        this.statusListener = statusListener;
        this.httpClient = ApiConfig.getApiClient();
    }

    @Override
    protected org.json.JSONObject doInBackground(ProfileImageRequest... params) {
        org.json.JSONObject payload = null;
        // Declared outside the try so the finally block can close it on every path, including the
        // early return after a failed signature check.
        Response httpResponse = null;
        try {
            // Only the first request is used; any further arguments are ignored.
            ProfileImageRequest request = params[0];
            MultipartBody.Builder formBuilder = new MultipartBody.Builder();
            // FORM makes the body multipart/form-data instead of OkHttp's default multipart/mixed.
            formBuilder.setType(MultipartBody.FORM);

            // The fields are read directly from the request object rather than from toParams, so
            // only these three parts are sent.
            formBuilder.addFormDataPart("client_key", request.getClientKey());
            formBuilder.addFormDataPart("device_id", request.getDeviceId());
            formBuilder.addFormDataPart("imgBase64", request.getImageBase64());

            MultipartBody requestBody = formBuilder.build();
            Request.Builder httpRequestBuilder = new Request.Builder();
            httpRequestBuilder.url(url);
            httpRequestBuilder.post(requestBody);

            Request httpRequest = httpRequestBuilder.build();
            // Blocks this background thread until the response arrives. A network failure throws
            // IOException, which is turned into IO_ERROR below.
            httpResponse = httpClient.newCall(httpRequest).execute();
            int httpCode = httpResponse.code();


            // Only codes 200 to 299 enter this branch; other codes become an error from the HTTP
            // code without reading the body.
            if (httpResponse.isSuccessful()) {
                // The body can be read only once, so the same text is used both for parsing and
                // for the signature check.
                String responseData = httpResponse.body().string();
                org.json.JSONObject jsonObject = new org.json.JSONObject(responseData);
                boolean result = false;
                try {
                    // The check receives both the raw text and the parsed object. A missing
                    // signature is logged and, because result stays false, is handled like a wrong
                    // signature.
                    result = SignatureVerifier.verifyJsonSignature(responseData, jsonObject);
                } catch (SignatureVerifier.MissingSignatureException e) {
                    StashLogger.error(tag, "failed to check signature", e);
                }
                if (result) {
                    StashLogger.debug(tag, "signature successfully verified");
                } else {
                    StashLogger.error(tag, "failed to verify the signature");
                    error = new ApiError(ErrorCode.INVALID_SIGNATURE_ERROR, "Ung\u00fcltige Signatur", "Die Signatur der Anfrage ist ung\u00fcltig, bitte versuch es sp\u00e4ter erneut.", "");
                    // The finally block closes the response on this path.
                    return null;
                }
                // Server error
                ApiStatus status = new ApiStatus(jsonObject.getJSONObject("status"));
                // Any status other than FAILED or ERROR counts as success. A successful answer
                // without a "payload" object throws JSONException and ends as JSON_ERROR.
                if (!status.getStatus().equals("FAILED") && !status.getStatus().equals("ERROR")) {
                    payload = jsonObject.getJSONObject("payload");
                } else {
                    // On failure, the JSON text of the payload is attached to the error. If there
                    // is no payload, the JSONException replaces this with JSON_ERROR.
                    error = new ApiError(status.getCode(), status.getMessage(), jsonObject.getJSONObject("payload").toString(), "");
                }
                httpResponse.close();
            } else {
                // This error carries the HTTP code and the plain upload URL, whereas the other
                // errors pass an empty string.
                error = new ApiError(httpCode, url);
            }
        } catch (org.json.JSONException e) {
            // Catches malformed response text, a missing "status" object, and a missing "payload"
            // on either status branch.
            error = new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.", "");
        } catch (IOException e) {
            e.printStackTrace();
            // Covers failures of the call and of reading the body; the stack trace is printed in
            // addition to storing IO_ERROR.
            error = new ApiError(ErrorCode.IO_ERROR, "IO-Fehler", "Beim verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.", "");
        } finally {
            // Null when the call threw before any response existed.
            if (httpResponse != null) {
                httpResponse.close();
            }
        }
        // Null whenever error was set, which is how onPostExecute chooses its branch.
        return payload;
    }

    @Override
    protected void onPostExecute(org.json.JSONObject payload) {
        // Runs on the main thread after doInBackground returns. A cancelled task gets onCancelled
        // instead, and then neither listener is called.
        super.onPostExecute(payload);

        if (payload != null) {
            try {
                // A JSONException thrown by the completion listener while it reads the payload is
                // handed to the error listener as JSON_ERROR.
                completionListener.onCompletion(payload);
            } catch (org.json.JSONException e) {
                errorListener.onError(new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.", ""));
            }
        } else {
            errorListener.onError(error);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The status listener is optional; only the first progress value of each update is
        // forwarded.
        if (statusListener != null) {
            statusListener.onStatus(values[0]);
        }
    }

    public interface OnErrorListener {
        void onError(ApiError error);
    }

    public interface OnCompletionListener {
        /**
         * May throw JSONException, which onPostExecute turns into a JSON_ERROR for the error
         * listener.
         */
        void onCompletion(org.json.JSONObject response) throws org.json.JSONException;
    }

    public interface OnStatusListener {
        void onStatus(Integer value);
    }
}
