/*
 * Success delivers a list of cloud files; errors carry no data.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.model.cloud.File;

import java.util.List;

public interface ChannelFilesListener
{
    void onError();
    void onSuccess(List<File> list);
}
