/*
 * Shows contact search results. While its view exists it listens on the search manager's event bus
 * for filtered user lists and puts them into the adapter. A click opens the chosen contact in a
 * TopBarActivity. Parameter changes start no request here; results arrive only through events.
 */
package de.weldetia.stashcat.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.common.eventbus.Subscribe;

import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.chat.SearchManager;
import de.weldetia.stashcat.bundle.ContactFragment;
import de.weldetia.stashcat.model.SearchParameters;
import de.weldetia.stashcat_api.model.user.User;

public class UserSearchFragment extends BaseSearchFragment<User> {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SearchManager.eventBus.unregister(this);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Pairs with the unregister in onDestroyView, so only a live view receives results.
        SearchManager.eventBus.register(this);
        return v;
    }

    @Override
    protected void onItemClickWithParams(View view, int position, SearchParameters params) {
        User item = getAdapter().getItem(position);
        Intent userIntend = new Intent(getActivity(), TopBarActivity.class);
        // The extras are the bundle that ContactFragment.newInstance builds for the chosen user.
        userIntend.putExtras(ContactFragment.newInstance(item));
        startActivity(userIntend);
    }

    @Subscribe
    public void setFilteredData(SearchManager.SearchSetFilteredUsersEvent event) {
        // Each event is treated as the full result set, so no further page is offered before the
        // results are replaced.
        getAdapter().setHasMore(false);
        getAdapter().updateResults(event.getItems(), event.getParameters());
    }

    @Override
    protected void onItemLongClick(View view, int position) {
    }

    @Override
    void onSearchParametersChanged(SearchParameters params) {

    }
}
