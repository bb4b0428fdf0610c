/*
 * Listens for components picked through ComponentUtils. A selected file is added to the fragment's
 * file adapter. API errors and selected locations are ignored.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.user.Location;

class FileComponentCallback implements ComponentUtils.ComponentListener {

    final ChatFilesFragment fragment;

    FileComponentCallback(ChatFilesFragment chatFilesFragment) {
        this.fragment = chatFilesFragment;
    }

    @Override
    public void onApiError(ApiError amsError) {
    }

    @Override
    public void onFileSelected(File file, String componentName) {
        // The component name is not used, so a file from any component is inserted the same way.
        this.fragment.adapter.insertFile(file);
    }

    @Override
    public void onLocationSelected(Location location, String componentName) {
    }
}
