/*
 * Implements ShareActions.ShareListener with empty callbacks, so both share changes and update
 * results, including any ApiError, leave the drawer unchanged.
 */
package de.weldetia.stashcat.filedrawer;

import de.weldetia.stashcat.share.ShareActions;
import de.weldetia.stashcat_api.model.cloud.Share;
import de.weldetia.stashcat_api.error.ApiError;

class EmptyShareListener implements ShareActions.ShareListener {

	final FileDrawerViewController fileDrawerViewController;

	EmptyShareListener(FileDrawerViewController fileDrawerViewController) {
		this.fileDrawerViewController = fileDrawerViewController;
	}

	@Override
	public void onShareChanged(long id, boolean changesMade, Share share) {
	}

	@Override
	public void onShareUpdated(long id, boolean changesMade, ApiError error) {
	}
}
