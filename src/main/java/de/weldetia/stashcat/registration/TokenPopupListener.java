/*
 * Routes a token row's popup actions: copy puts the key on the clipboard directly, while delete
 * goes back to the owning fragment's confirmDelete, so removal waits for the user's confirmation.
 */
package de.weldetia.stashcat.registration;

import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat_api.model.user.RegistrationToken;

class TokenPopupListener implements ActiveRegistrationTokensFragment.OnPopupMenuItemSelectedListener {

    final ActiveRegistrationTokensFragment owner;

    TokenPopupListener(ActiveRegistrationTokensFragment o) {
        owner = o;
    }

    @Override
    public void onCopyRequested(String key) {
        ComponentUtils.copyToClipboard(key);
    }

    @Override
    public void onDeleteRequested(RegistrationToken token) {
        owner.confirmDelete(token);
    }
}
