package de.weldetia.stashcat.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.SearchResultAdapter;
import de.weldetia.stashcat.chat.SearchManager;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.model.SearchParameters;

/**
 * One page of the search pager: a list of results of one type, filled by the subclass from the
 * SearchManager bus. The rows report their adapter position as the third click argument.
 */
public abstract class BaseSearchFragment<T> extends BaseFragment implements SearchResultAdapter.ViewHolderClicks {

    /**
     * Every page refers to the same SearchManager instance.
     */
    protected SearchManager searchController = SearchManager.INSTANCE;
    private SearchResultAdapter<T> adapter;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_refresh);
        // Results come from the search, so there is nothing to refresh by swiping.
        refreshLayout.setEnabled(false);

        adapter = new SearchResultAdapter<>(getActivity(), this, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Null until onCreateView has run.
     */
    protected SearchResultAdapter<T> getAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(View caller, int position, int mode) {
        // The mode argument carries the row's adapter position, so it is passed on as the
        // position; the position argument is not used.
        onItemClickWithParams(caller, mode, adapter.getSearchParameters());
    }

    @Override
    public void onItemClickWithParams(View caller, int position, int mode, SearchParameters searchParameter) {
        // Same mapping: mode is passed on as the position.
        onItemClickWithParams(caller, mode, searchParameter);
    }

    @Override
    public void onItemLongClick(View caller, int position, int mode) {
        // Same mapping as a tap: mode is passed on as the position.
        onItemLongClick(caller, mode);
    }

    @Override
    public void onLoadMore(SearchParameters searchParameter) {
        // The loading row is bound before any search ran when the list is still empty.
        if (searchParameter != null) {
            // Loading more hands the current parameters to the subclass, as a new search does.
            onSearchParametersChanged(searchParameter);
        }
    }

    /**
     * position is the adapter position of the tapped row.
     */
    protected abstract void onItemClickWithParams(View view, int position, SearchParameters params);

    protected abstract void onItemLongClick(View view, int position);

    /**
     * Told the parameters of each new search and of each request for more results.
     */
    abstract void onSearchParametersChanged(SearchParameters params);
}
