/*
 * Receives the outcome of an upload started from FilesFragment.onActivityResult. A created file is
 * inserted into FileDataManager under its parent id, an API error goes to the shared error
 * handler, and a chosen location is ignored. Both outcomes clear App.profileFlag, which
 * onActivityResult set.
 */
package de.weldetia.stashcat.chatlist;

import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.user.Location;

class FilesFragmentResultListener implements ComponentUtils.ComponentListener {
    final FilesFragment fragment;

    FilesFragmentResultListener(FilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationSelected(Location location, String fileName) { }

    @Override
    public void onFileSelected(File data, String scopedDirectCopy) {
        FileDataManager.INSTANCE.insertFile(data.getParent_id(), data);
        App.profileFlag = false;
    }

    @Override
    public void onApiError(ApiError apiError) {
        ComponentUtils.handleApiError(apiError);
        App.profileFlag = false;
    }
}
