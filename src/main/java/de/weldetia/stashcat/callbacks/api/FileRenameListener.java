package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;

/**
 * Errors come either as an ApiError or as an already localized message text.
 */
public interface FileRenameListener
{
    void onSuccess(File file);
    void onError(File file, ApiError error);
    void onError(File file, String localizedError);
}
