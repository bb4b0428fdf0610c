/*
 * Forwards what the user picks in the attachment component to the fragment's message composer. A
 * chosen file or location is passed on together with its content string. API errors reported by
 * the component are ignored.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.user.Location;

class AttachmentListener implements ComponentUtils.ComponentListener {

    final ChatFragment fragment;

    AttachmentListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFileSelected(File file, String content) {
        fragment.messageSender.attachFile(file, content);
    }

    @Override
    public void onLocationSelected(Location loc, String content) {
        fragment.messageSender.attachLocation(loc, content);
    }

    @Override
    public void onApiError(ApiError apiError) {
    }
}
