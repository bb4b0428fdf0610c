/*
 * Forwards the channel member list returned by a members request to the SearchManager's
 * filterListUsers, together with the SearchParameters captured at construction, so the filter runs
 * only once the members arrive.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat.model.SearchParameters;
import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.List;

class ChannelMemberFilterListener implements ChannelCallbacks.GetChannelMembersListener {
    final SearchParameters parameters;
    final SearchManager filterer;

    ChannelMemberFilterListener(SearchManager filterer, final SearchParameters parameters) {
        this.filterer = filterer;
        this.parameters = parameters;
    }

    @Override
    public void onSuccess(final List<User> users) {
        // The list is cast to ArrayList before it is passed on, so this relies on the callback
        // supplying an ArrayList.
        filterer.filterListUsers((ArrayList<User>) users, parameters);
    }

    @Override
    public void onError() {

    }
}
