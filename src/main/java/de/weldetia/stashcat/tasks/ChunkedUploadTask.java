/*
 * Uploads one file in fixed-size chunks on a background thread, then reports a cloud File or an
 * ApiError on the main thread. doInBackground reads the first chunk and calls uploadChunk.
 * uploadChunk posts each chunk as a multipart form and checks the signed JSON reply, then reads
 * the next chunk from the same stream and recurses. When it reaches the last chunk, that reply's
 * payload becomes the result. chunkBuffer, payload, error, retryCount and statusCode are state
 * shared across these recursive calls. A static ChunkProgressListener, shared by all tasks,
 * receives start and progress events, and FileTransferManager drops the task's tag when the task
 * ends.
 */
package de.weldetia.stashcat.tasks;

import android.os.AsyncTask;

import de.weldetia.stashcat.actions.FileTransferManager;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.NetworkUtils;
import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.certificates.SignatureVerifier;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.error.model.ResponseStatus;
import de.weldetia.stashcat_api.files.FileUploadParams;
import de.weldetia.stashcat_api.model.cloud.File;

import de.jalvirio.stashcat.stashlog.StashLogger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public class ChunkedUploadTask extends AsyncTask<Void, Integer, File>
{
    private static final String logTag = "UploadChunked";

    /**
     * After a non-2xx response a chunk is retried up to 3 times, 3000 ms apart. The counter resets
     * after each successful chunk.
     */
    private static final int MAX_UPLOADRETRY_COUNT = 3;
    private static final long WAIT_TIME_BETWEEN_UPLOADRETRYS = 3000L;

    /**
     * Static, so one listener serves every task instance; setProgressListener replaces it.
     */
    private static ChunkProgressListener progressListener = null;

    private final String url;
    private final OkHttpClient httpClient;

    private String contentType;
    private long fileSize;
    private String fileName;
    private String identifier;
    private int chunkCount;
    private FileUploadParams uploadSource;
    private byte[] chunkBuffer;

    private ByteArrayOutputStream chunkStream;

    private ChunkUploadListener chunkListener;

    private String relativePath;
    /**
     * Chosen once, when the task object is created, from the network state at that time.
     */
    private int chunkSize = computeChunkSize();

    private org.json.JSONObject payload;

    private int retryCount;

    private int statusCode;
    private Response response;

    private ApiError error = null;
    private final OnCompletionListener completionListener;
    private final OnErrorListener errorListener;
    private UploadTag tag;

    private boolean resume;

    public ChunkedUploadTask(String url, FileUploadParams uploadSource, OnCompletionListener completionListener,
                             OnErrorListener errorListener, ChunkUploadListener chunkListener, boolean resume){

        this.url = url;
        this.completionListener = completionListener;
        this.chunkListener = chunkListener;
        this.errorListener = errorListener;
        this.resume = resume;

        this.uploadSource = uploadSource;

        this.fileName    = this.uploadSource.getName();
        this.fileSize    = this.uploadSource.getSize();
        // Built once here, so the identifier stays the same across every chunk of this upload.
        this.identifier  = buildIdentifier(fileSize, this.fileName);

        this.tag = new UploadTag(identifier, fileName);

        this.httpClient = ApiConfig.getApiClient();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected File doInBackground(Void... aVoid)
    {
        retryCount = 0;
        // For example, fileSize 5,000,000 with chunkSize 2,097,152 gives ceil(2.38) = 3 chunks.
        chunkCount = (int) Math.ceil(fileSize / (double) chunkSize);
        relativePath = uploadSource.getName();
        contentType = "application/octet-stream";

        File result;

        if(progressListener != null)
            progressListener.onChunkStart(this.tag);

        chunkBuffer = new byte[chunkSize];
        chunkStream = new ByteArrayOutputStream();

        try {
            // A single read may return fewer than chunkSize bytes, and that count is what gets
            // sent as this chunk.
            int bytesToSend = uploadSource.getStream().read(chunkBuffer, 0, chunkBuffer.length);

            // A negative count means the stream was already at its end, so the task ends with an
            // IO_ERROR before any request is made.
            if (bytesToSend < 0)
            {
                error = new ApiError(ErrorCode.IO_ERROR, this.url);
                chunkStream.close();
                uploadSource.getStream().close();
                if(chunkListener != null)
                    chunkListener.onUploaded(null);
                if(progressListener != null)
                    progressListener.onProgress(this.tag, (0 * chunkSize) + bytesToSend, -1,true);
                return null;
            }

            chunkStream.write(chunkBuffer, 0, bytesToSend);
            chunkStream.flush();

            // The listener receives a copy of the chunk's bytes made by toByteArray.
            if(chunkListener != null)
                chunkListener.onChunkReady(chunkStream.toByteArray());

            StashLogger.debug(logTag, "++ Starting chunk upload ++\nfile name:     %s\nfile length:   %d\nchunk size:    %d\ntotal chunks:  %d\n",
                    fileName, uploadSource.getSize(), chunkSize, chunkCount);

            // Runs the whole upload synchronously. It returns only after the last chunk, a failure
            // or a cancellation.
            uploadChunk(uploadSource, 1, bytesToSend);

            // payload is set only by a successful last-chunk reply. Its file object, together with
            // the source's type and parent id, makes the result.
            if(this.payload != null && this.payload.optJSONObject("file") != null) {

                result = new File(payload.optJSONObject("file"), uploadSource.getType(), uploadSource.getParentId());

                if(chunkListener != null)
                    chunkListener.onUploaded(result);

                return result;
            } else {
                // statusCode holds the status of the most recent response, which may be a success
                // code when the body reported FAILED or ERROR; the error set for those is kept.
                if (error == null)
                    error = new ApiError(statusCode, url);
            }
        } catch (IOException e) {
            // An IOException from the first read or from closing the streams is reported as a
            // generic data error.
            error = new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.", "");
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);

        // Runs on the main thread after doInBackground. The tag is removed before the listeners
        // run, and exactly one of the two listeners is called.
        FileTransferManager.getInstance().removeTask(tag);
        try {
            uploadSource.getStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result != null) {
            completionListener.onComplete(result);
        } else {
            errorListener.onError(error);
        }
    }

    @Override
    protected void onCancelled() {
        // uploadChunk also calls this method directly after a bad signature or when retries run
        // out. It reports the transfer as finished and passes a null result to the chunk listener.
        super.onCancelled();

        FileTransferManager.getInstance().removeTask(tag);
        if(chunkListener != null)
            chunkListener.onUploaded(null);
        if(progressListener != null)
            progressListener.onProgress(this.tag, fileSize, fileSize, true);
        try {
            uploadSource.getStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * sends a single file chunk to the upload server
     *
     * @param currentChunk the current chunk number of total chunk count
     * @param bytesToSend bytes to send
     */

    private void uploadChunk(FileUploadParams params, int currentChunk, int bytesToSend)
    {
        // The final chunk is usually shorter, and trimming the buffer makes
        // resumableCurrentChunkSize report the real count. For example, 5,000,000 bytes in
        // 2,097,152-byte chunks leaves 805,696 bytes for chunk 3.
        if(bytesToSend < chunkSize) {
            chunkBuffer = Arrays.copyOf(chunkBuffer, bytesToSend);
        }

        StashLogger.debug(logTag, "current chunk [ %d / %d ] -  chunk size [ %d ] - bytes to send [ %d ]", currentChunk, chunkCount, chunkBuffer.length, bytesToSend);

        try {

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("client_key", params.getClientId());
            builder.addFormDataPart("device_id", params.getClientSecret());
            // Chunk numbers start at 1. The total count, chunk size and identifier are the same on
            // every request of this upload.
            builder.addFormDataPart("resumableChunkNumber", String.valueOf(currentChunk));
            builder.addFormDataPart("resumableTotalChunks", String.valueOf(chunkCount));
            builder.addFormDataPart("resumableChunkSize", String.valueOf(chunkSize));
            builder.addFormDataPart("resumableCurrentChunkSize", String.valueOf(chunkBuffer.length));
            builder.addFormDataPart("resumableTotalSize", String.valueOf(fileSize));
            builder.addFormDataPart("resumableType", contentType);
            builder.addFormDataPart("resumableIdentifier", identifier);
            builder.addFormDataPart("resumableFilename", fileName);
            builder.addFormDataPart("resumableRelativePath", relativePath);
            // Only the first bytesToSend bytes of the buffer go into the file part.
            builder.addFormDataPart("file", params.getName(), RequestBody.create(MediaType.parse(contentType), chunkBuffer, 0, bytesToSend));
            builder.addFormDataPart("folder", String.valueOf(params.getTypeId()));
            builder.addFormDataPart("type_id", String.valueOf(params.getParentId()));
            builder.addFormDataPart("type", params.getType().getText());

            MultipartBody requestBody = builder.build();

            Request.Builder request_builder = new Request.Builder();
            request_builder.url(this.url);
            request_builder.post(requestBody);

            Request request = request_builder.build();

            response = httpClient.newCall(request).execute();
            statusCode = response.code();

            if (response.isSuccessful())
            {
                // Any chunk before the last reads and sends the next one; only the last chunk's
                // reply is parsed for the result.
                if(currentChunk < chunkCount) {
                    String resString = response.body().string();
                    org.json.JSONObject jsonObject = new org.json.JSONObject(resString);

                    StashLogger.debug(logTag, "%s - %s", response.code(), jsonObject.toString());

                    // Each intermediate reply must carry a valid signature. Otherwise error is set
                    // and the upload stops without a result.
                    if (!verifySignature(resString, jsonObject))
                    {
                        payload = null;
                        onCancelled();
                        return;
                    }

                    retryCount = 0;
                    // A fresh full-size buffer replaces the previous one, which may have been
                    // trimmed.
                    chunkBuffer = new byte[chunkSize];

                    chunkStream.reset();
                    int bytesRead = params.getStream().read(chunkBuffer, 0, chunkBuffer.length);
                    chunkStream.write(this.chunkBuffer, 0, bytesRead);
                    chunkStream.flush();

                    if(chunkListener != null)
                        chunkListener.onChunkReady(chunkStream.toByteArray());

                    // Reports the bytes sent up to and including this chunk. For example, chunk 2
                    // at full size gives 1 × 2,097,152 + 2,097,152 = 4,194,304.
                    if(progressListener != null)
                        progressListener.onProgress(this.tag, (currentChunk-1) * chunkSize + bytesToSend, fileSize, false);

                    // Each further chunk adds one nested call. A cancellation stops the chain
                    // before the next request.
                    if(!isCancelled())
                        uploadChunk(params, currentChunk+1, bytesRead);
                } else
                {   // last chunk
                    // Progress is reported as complete before the final reply has been checked.
                    if(progressListener != null)
                        progressListener.onProgress(this.tag, fileSize, fileSize, true);
                    String resString = response.body().string();
                    org.json.JSONObject json = new org.json.JSONObject(resString);

                    StashLogger.debug(logTag, "%s - %s", response.code(), json);

                    if (!verifySignature(resString, json))
                    {
                        payload = null;
                        onCancelled();
                        return;
                    }

                    ResponseStatus status = new ResponseStatus(json.getJSONObject("status"));
                    // A FAILED or ERROR status leaves payload null and records the server's code
                    // and message, so doInBackground returns no result.
                    if (status.getStatus().equals("FAILED") || status.getStatus().equals("ERROR"))
                        error = new ApiError(status.getCode(), status.getMessage(), json.getJSONObject("payload").toString(), "");
                    else
                        payload = json.getJSONObject("payload");

                }
            }
            else
            {   // do error
                StashLogger.error(logTag, "chunk [ %d ] failed, response code [ %d ]", currentChunk, response.code());
                // The failed response is closed before the retry, which resends the same buffer
                // and byte count.
                response.close();

                // After three failed retries, which means four attempts at one chunk, the upload
                // is cancelled.
                if (retryCount < MAX_UPLOADRETRY_COUNT)
                {
                    retryCount += 1;
                    de.jalvirio.stashcat.stashlog.StashLogger.info(logTag, "retrying chunk [ %d ] ... attempt [ %d ] of [ %d ]", currentChunk, retryCount, MAX_UPLOADRETRY_COUNT);

                    if(!isCancelled())
                        try {
                            // The wait blocks only the background thread, because uploadChunk runs
                            // inside doInBackground.
                            Thread.sleep(WAIT_TIME_BETWEEN_UPLOADRETRYS);
                            uploadChunk(params, currentChunk, bytesToSend);
                        } catch (InterruptedException e) {
                            de.jalvirio.stashcat.stashlog.StashLogger.error(logTag, "Upload retry thread sleep interrupted", e);
                        }

                }
                else
                {
                    onCancelled();
                }
            }

        } catch (IOException | org.json.JSONException e) {
            // Network and JSON errors end the chunk chain without setting error. doInBackground
            // then builds one from the last status code.
            de.jalvirio.stashcat.stashlog.StashLogger.error(logTag, "Upload exception occurred", e);
        }
    }

    /**
     * Returns true only when SignatureVerifier confirms the signature. A missing signature counts
     * as invalid, and any false result sets error to INVALID_SIGNATURE_ERROR.
     */
    private boolean verifySignature(String resString, org.json.JSONObject json)
    {
        boolean isSignatureOk = false;
        try {
            if ((isSignatureOk = SignatureVerifier.verifyJsonSignature(resString, json)))
                StashLogger.debug(logTag, "signature successfully verified");
        } catch (SignatureVerifier.MissingSignatureException e) {
            StashLogger.error(logTag, "failed to check signature", e);
        }
        if (!isSignatureOk)
        {
            StashLogger.error(logTag, "failed to verify the signature");
            error = new ApiError(ErrorCode.INVALID_SIGNATURE_ERROR, "Ungültige Signatur", "Die Signatur der Anfrage ist ungültig, bitte versuch es später erneut.", "");
            return false;
        }
        return true;
    }

    /**
     * Identifies a transfer for FileTransferManager and the progress listener; equals compares
     * only the identifier.
     */
    public static class UploadTag {
        final String identifier, fileName;

        UploadTag(String identifier, String fileName) {
            this.identifier = identifier;
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof UploadTag))
                return false;
            UploadTag tag = (UploadTag) obj;
            return identifier.equals(tag.identifier);
        }

        @Override
        public int hashCode() {
            return identifier.hashCode() + fileName.hashCode();
        }
    }

    /**
     * Calculates an appropriate chunk size depending on the connection type and download speed.
     * @return chunk size in bytes
     */
    private int computeChunkSize()
    {
        // Unmetered networks get 2 MiB chunks; metered ones get 1 MiB on a high-speed connection
        // and 256 KiB otherwise.
        return NetworkUtils.isMeteredNetwork(App.getAppContext())
                ? NetworkUtils.isHighSpeedNetworkActive(App.getAppContext())
                    ?  1048576 /* 1 MByte*/
                    :    262144 /* 256 KiB */
                : 2097152 /* 2 MByte */;
    }

    public static void setProgressListener(ChunkProgressListener listener)
    {
        progressListener = listener;
    }

    private String buildIdentifier(long size, String name) {
        // Joins the size, a dash, the name with whitespace and dots removed, and the current epoch
        // milliseconds. For example, size 5000 and "my file.txt" give "5000-myfiletxt" followed by
        // the millis.
        return "" + size + '-' + name.replaceAll("[\\s.]", "") + Long.toString((new Date()).getTime());
    }

    public UploadTag getTag() {
        return tag;
    }

    public static interface ChunkProgressListener
    {
        void onChunkStart(UploadTag tag);

        void onProgress(UploadTag tag, long bytesSent, long totalBytes, boolean finished);
    }

    public static interface OnCompletionListener
    {
        void onComplete(File result);
    }

    public static interface OnErrorListener
    {
        void onError(ApiError error);
    }

    /**
     * onChunkReady receives each chunk's bytes before that chunk is sent. onUploaded receives the
     * result, or null when the upload ends early at an empty first read or through onCancelled.
     */
    public static interface ChunkUploadListener
    {
        void onChunkReady(byte[] chunk);
        void onUploaded(File result);
    }

    public interface UploadListener {
        void onUploadFinished(File result);
    }

}
