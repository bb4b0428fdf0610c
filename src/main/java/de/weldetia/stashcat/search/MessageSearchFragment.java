/*
 * Shows message search results inside the search pager. It subscribes to the search manager's
 * event bus for as long as its view exists and turns loading, has-more and result events into
 * adapter updates. Parameter changes ask the search controller for more messages, and the results
 * come back as events. Clicking a result opens the chat at the matched message, passing along the
 * current query.
 */
package de.weldetia.stashcat.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.common.eventbus.Subscribe;

import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.chat.SearchManager;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.model.SearchParameters;
import de.weldetia.stashcat_api.model.messages.Message;

public class MessageSearchFragment extends BaseSearchFragment<Message> {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        de.weldetia.stashcat.chat.SearchManager.eventBus.unregister(this);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Registered after the base view is built and unregistered in onDestroyView, so events
        // only reach a fragment whose view exists; each view re-creation registers again.
        de.weldetia.stashcat.chat.SearchManager.eventBus.register(this);
        return v;
    }

    @Override
    protected void onItemClickWithParams(View view, int position, SearchParameters params) {
        Message message = getAdapter().getItem(position);
        ChatFragment.openMatchedMessage((BaseActivity) getActivity(), message, params.getQuery());
    }

    @Override
    protected void onItemLongClick(View view, int position) {
    }

    @Override
    void onSearchParametersChanged(SearchParameters params) {
        // Changed parameters go to the controller, and the results arrive asynchronously through
        // setFilteredData rather than as a return value.
        searchController.loadMoreMessages(params);
    }

    /**
     * Guava's EventBus dispatches by the parameter's event class, so each handler receives only
     * its own event type.
     */
    @Subscribe
    public void startUpdating(SearchManager.SearchStartedUpdatingMessagesEvent event) {
        // The loading flag is set when the search starts and cleared again by endUpdating.
        getAdapter().setLoading(true);
    }

    @Subscribe
    public void moreDataAvailable(SearchManager.SearchMoreMessagesAvailableEvent event) {
        getAdapter().setHasMore(event.getAvailable());
    }

    @Subscribe
    public void setSearchedCount(SearchManager.SearchSetSearchedMessageCountEvent event) {
    }

    @Subscribe
    public void endUpdating(SearchManager.SearchEndedUpdatingMessagesEvent event) {
        getAdapter().setLoading(false);
    }

    @Subscribe
    public void setFilteredData(SearchManager.SearchSetFilteredMessagesEvent event) {
        // The adapter gets the items together with the parameters they were found for.
        getAdapter().updateResults(event.getItems(), event.getParameters());
    }
}
