/*
 * Both success and error callbacks receive the affected cloud file.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.model.cloud.File;

public interface FileDeleteListener
{
    void onError(File file);
    void onSuccess(File file);
}
