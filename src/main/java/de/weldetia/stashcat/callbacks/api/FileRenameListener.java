package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;

/**
 * The success carries the new name; an error comes with the ApiError when the request failed.
 */
public interface FileRenameListener
{
    void onSuccess(File file, String name);
    void onError(File file, ApiError error);
    void onError(File file);
}
