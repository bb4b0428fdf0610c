package de.weldetia.stashcat_api.tasks;

import android.os.AsyncTask;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.certificates.SignatureVerifier;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.error.models.ApiStatus;
import de.weldetia.stashcat_api.params.account.ProfileImageRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;

import g.F;
import g.H;
import g.K;
import g.O;

import java.io.IOException;

/**
 * Uploads a profile image as a multipart form in one blocking call and reports on the main thread
 * through onPostExecute.
 */
public class ImageUploadTask extends AsyncTask<ProfileImageRequest, Integer, i.c.d_2> {

    private final String tag = getClass().getSimpleName();
    private final ImageUploadTask.OnCompletionListener completionListener;
    private final ImageUploadTask.OnStatusListener statusListener;
    private final ImageUploadTask.OnErrorListener errorListener;
    private final String url;
    private final H httpClient;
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
    protected i.c.d_2 doInBackground(ProfileImageRequest... params) {
        i.c.d_2 payload = null;
        try {
            // Assumes exactly one request; an empty params array throws here.
            ProfileImageRequest request = params[0];
            F.Builder formBuilder = new F.Builder();
            // The multipart form type is set before any field is added.
            formBuilder.a(F.e);

            formBuilder.a("client_key", request.getClientKey());
            formBuilder.a("device_id", request.getDeviceId());
            formBuilder.a("imgBase64", request.getImageBase64());

            F requestBody = formBuilder.a();
            K.Builder httpRequestBuilder = new K.Builder();
            httpRequestBuilder.a(url);
            httpRequestBuilder.a(requestBody);

            K httpRequest = httpRequestBuilder.a();
            // Executes synchronously on the background thread, unlike ApiRequestTask.
            O httpResponse = httpClient.a(httpRequest).z();
            int httpCode = httpResponse.b();


            if (httpResponse.c()) {
                String responseData = httpResponse.g().f();
                i.c.d_2 jsonObject = new i.c.d_2(responseData);
                boolean result = false;
                try {
                    result = SignatureVerifier.verifyJsonSignature(responseData, jsonObject);
                } catch (SignatureVerifier.MissingSignatureException e) {
                    StashLogger.error(tag, "failed to check signature", e);
                }
                // A failed or missing signature returns null, so onPostExecute reports the stored
                // signature error.
                if (result) {
                    StashLogger.debug(tag, "signature successfully verified");
                } else {
                    StashLogger.error(tag, "failed to verify the signature");
                    error = new ApiError(ErrorCode.INVALID_SIGNATURE_ERROR, "Ung\u00fcltige Signatur", "Die Signatur der Anfrage ist ung\u00fcltig, bitte versuch es sp\u00e4ter erneut.", "");
                    // Returning here leaves the response unclosed on this path.
                    return null;
                }
                // Server error
                ApiStatus status = new ApiStatus(jsonObject.h("status"));
                if (!status.getStatus().equals("FAILED") && !status.getStatus().equals("ERROR")) {
                    // The payload key is required here; unlike ApiRequestTask there is no fallback
                    // to the whole object.
                    payload = jsonObject.h("payload");
                } else {
                    // For failed status the payload text is kept in the error details; a missing
                    // payload raises the JSON error instead.
                    error = new ApiError(status.getCode(), status.getMessage(), jsonObject.h("payload").toString(), "");
                }
                httpResponse.close();
            } else {
                // The error carries the plain URL, not a masked one.
                error = new ApiError(httpCode, url);
            }
        } catch (i.c.b_2 e) {
            error = new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.", "");
        } catch (IOException e) {
            e.printStackTrace();
            error = new ApiError(ErrorCode.IO_ERROR, "IO-Fehler", "Beim verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.", "");
        }
        // Null payload always pairs with a set error, so onPostExecute sends exactly one callback.
        return payload;
    }

    @Override
    protected void onPostExecute(i.c.d_2 payload) {
        super.onPostExecute(payload);

        if (payload != null) {
            completionListener.onCompletion(payload);
        } else {
            // Both listeners are called without null checks, so both must be supplied.
            errorListener.onError(error);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The status listener is optional; progress is dropped when it is null.
        if (statusListener != null) {
            statusListener.onStatus(values[0]);
        }
    }

    public interface OnErrorListener {
        void onError(ApiError error);
    }

    public interface OnCompletionListener {
        void onCompletion(i.c.d_2 response);
    }

    public interface OnStatusListener {
        void onStatus(Integer value);
    }
}
