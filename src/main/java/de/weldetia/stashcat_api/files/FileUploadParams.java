package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.params.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Upload parameters holding the stream, its size and the target scope; close() must be called to
 * release the stream.
 */
public class FileUploadParams extends RequestParams {
    private File tempFile = null;
    private ScopeType type;
    private long parentId;
    private String name;
    private long typeId;
    private InputStream stream;
    private long size;
    private byte[] data;

    /**
     * @param stream   an inputStream of the file
     * @param size     filesize in bytes or 0 if unknown
     * @param name     the filename
     * @param type     the target type of the function
     * @param parentId the id of the parent type
     * @param typeId   the folder id where the file will be uploaded
     */
    public FileUploadParams(ScopeType type, long parentId, InputStream stream, String name, long typeId, long size) {
        this.type = type;
        this.parentId = parentId;
        this.name = name;
        this.typeId = typeId;
        this.stream = stream;
        this.size = size;
        // A size of 0 means unknown; available() only reports bytes readable without blocking, so
        // the size may still be smaller than the file.
        if (this.size == 0) {
            try {
                this.size = stream.available();
            } catch (IOException e) {
                // If available() fails, the size stays 0 and construction still succeeds.
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps a byte array in a stream so callers read both constructors the same way; the size is
     * exact here.
     */
    public FileUploadParams(ScopeType type, long parentId, byte[] data, String name, long typeId) {
        this.type = type;
        this.parentId = parentId;
        this.typeId = typeId;
        this.data = data;
        this.name = name;
        this.stream = new ByteArrayInputStream(data);
        this.size = data.length;

    }

    /**
     * Returns the access token, not a value stored on these params.
     */
    public String getClientId() {
        return ApiConfig.getAccessToken();
    }

    public String getClientSecret() {
        return ApiConfig.getUserKey();
    }

    public ScopeType getType() {
        return type;
    }

    public long getParentId() {
        return parentId;
    }

    public long getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public InputStream getStream() {
        return stream;
    }

    public long getSize() {
        return size;
    }

    /**
     * Closes the stream, including one the caller passed in; close errors are only printed.
     */
    public void close() {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
