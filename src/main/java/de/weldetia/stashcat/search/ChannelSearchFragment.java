package de.weldetia.stashcat.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.common.eventbus.Subscribe;

import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.chat.SearchManager;
import de.weldetia.stashcat.model.SearchParameters;
import de.weldetia.stashcat_api.model.channel.Channel;

/**
 * Search page for channels; a tapped channel opens as a chat.
 */
public class ChannelSearchFragment extends BaseSearchFragment<Channel> {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so a destroyed view no longer receives results.
        SearchManager.eventBus.unregister(this);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Registered once the adapter exists, since the handler below fills it.
        SearchManager.eventBus.register(this);
        return v;
    }

    @Override
    protected void onItemClickWithParams(View view, int position, SearchParameters params) {
        // position is the adapter position passed on by BaseSearchFragment.
        Channel channel = getAdapter().getItem(position);
        // Opened the same way as a channel link in a message.
        ((BaseActivity) getActivity()).startActivityWithExtras(TopBarActivity.class, ChatFragment.buildArguments(channel));
    }

    @Override
    protected void onItemLongClick(View view, int position) {
        // Long presses have no action on channel results.
    }

    @Override
    void onSearchParametersChanged(SearchParameters params) {
        // Channels are filtered locally by SearchManager.doSearch; there is nothing more to load.
    }

    /**
     * Called by the bus for each filtered channel result while this page is registered.
     */
    @Subscribe
    public void setFilteredData(SearchManager.SearchSetFilteredChannelsEvent event) {
        // Channel results always come in one go, so paging is turned off before the data is set.
        getAdapter().setHasMore(false);
        getAdapter().updateResults(event.getItems(), event.getParameters());
    }
}
