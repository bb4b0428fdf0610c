/*
 * Base class for the share screen's chat lists. It inflates a RecyclerView layout, loads its model
 * list on a background loader on every resume, hands the result to the subclass's adapter, and
 * forwards the adapter's selection events to selectListener. A subclass must set its adapter on
 * recyclerView in initViews and call bindAdapter, because getAdapter casts whatever the
 * RecyclerView holds. Loader 1 is created in onResume and destroyed in onPause. items keeps a copy
 * of the last delivered list, which SearchQueryListener checks before filtering.
 */
package de.weldetia.stashcat.bundle.extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.other.ListDividerDecoration;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;

public abstract class ChatListFragment<Model extends ChangeableBaseModel<Model>, VH extends BaseViewHolder<Model>, Adapter extends ModelListAdapter<Model, VH>> extends BaseFragment implements LoaderManager.LoaderCallbacks<ArrayList<Model>> {
    protected RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * While true, handleItemClick ignores button taps. ChatSelectListener and FabHideListener set
     * it around the receivers-bar animations.
     */
    protected boolean selectionMode;
    protected ShareFragment.OnItemSelectListener selectListener;
    /**
     * Null until the first onLoadFinished, and then a copy of the delivered list.
     */
    protected ArrayList<Model> items;
    /**
     * Created as a field initialiser, so it already exists when a subclass passes it to its
     * adapter in initViews.
     */
    ModelListAdapter.ViewHolderClicks viewHolderClicks = new ViewHolderClickListener(this);
    /**
     * When true, onLoadFinished hides the progress bar even for an empty result. onResume resets
     * it to false.
     */
    private boolean keepProgress = false;

    public ChatListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked, and the search field would not
        // be set up.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation, so initViews can find the recycler, progress bar and swipe layout.
        initViews(view);
    }

    protected Adapter getAdapter() {
        // This is an unchecked cast, so the adapter set by the subclass must be of the Adapter
        // type.
        return (Adapter) recyclerView.getAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the menu holding only menu_main's items plus whatever super adds.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        initSearchView(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        StashLogger.debug(TAG, "Selected id %d", menuItem.getItemId());
        return super.onOptionsItemSelected(menuItem);
    }

    private void initSearchView(final Menu menu) {
        final SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Each text change is passed to the adapter's filter through SearchQueryListener.
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // progressBar is null until initViews has run. Once set, the bar is shown again on every
        // resume until data arrives.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            keepProgress = false;
        }
        // Uses the fixed id 1. initLoader reuses a live loader with that id, or else calls
        // onCreateLoader.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the loader is destroyed here, each resume builds a new ChatListLoader. Its
        // constructor marks the content as changed, so the list reloads every time the fragment
        // returns.
        getLoaderManager().destroyLoader(1);
    }

    protected void handleItemClick(View view, int position) {
        // The tapped item's selection is toggled only while selectionMode is false. The adapter
        // then reports the change through the listeners set in bindAdapter.
        if (!selectionMode) {
            Model item = getAdapter().getItem(position);
            getAdapter().toggleSelection(item);
        }
    }

    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(recyclerView.getContext(), true));
        progressBar = view.findViewById(R.id.progressBar);
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is disabled, so fresh data comes only from the loader on resume.
        refreshLayout.setEnabled(false);
    }

    protected void bindAdapter(Adapter adapter) {
        // The item, position and type passed by the adapter are dropped. The listener rebuilds
        // what it needs from the fragment.
        adapter.setOnItemSelectionChangedListener((itm, pos, type) -> selectListener.onSelectionChanged());
        adapter.setOnItemSelectionStartedListener(selectListener::onSelectionStarted);
        adapter.setOnItemSelectionClearedListener(selectListener::onSelectionCleared);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public Loader<ArrayList<Model>> onCreateLoader(int id, Bundle args) {
        // The loader calls back into loadItems, so the subclass decides which chats are loaded.
        return new ChatListLoader(this, getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Model>> loader, ArrayList<Model> data) {
        // items gets a copy of data, while the adapter receives the delivered list itself.
        items = new ArrayList<>(data);
        getAdapter().updateData(data);
        // With an empty result the bar stays visible unless keepProgress is set. For example, 0
        // items with keepProgress false leaves the spinner showing; 3 items hide it.
        if (progressBar != null && (data.size() > 0 || keepProgress)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Model>> loader) {

    }

    protected abstract void onItemAction(View view, int position);

    protected abstract void onItemAltAction(View view, int position);

    /**
     * Package-private because ChatListLoader calls it on its background thread.
     */
    abstract ArrayList<Model> loadItems();
}
