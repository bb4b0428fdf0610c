/*
 * Shows a list tab whose real layout waits in a ViewStub until the tab becomes visible to the
 * user. onCreateView inflates the host layout and inflates the stub right away only if the tab is
 * already visible; otherwise setUserVisibleHint(true) does it later. Both paths run
 * onViewInflated, which sets up the RecyclerView, swipe refresh and scroll bar through initViews,
 * and then onContentLoaded, which sets contentInflated and hides the loading spinner.
 * contentInflated is reset in onDestroyView and onDetach so a rebuilt view inflates its new stub
 * again. The class also builds the overflow menu, connects the search box, and offers helpers for
 * the pager's floating button and the refresh spinner that post their work to the UI thread.
 */
package de.weldetia.stashcat.chatlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.customs.CustomLinearLayoutManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.other.ListDividerDecoration;
import de.weldetia.stashcat.controllers.SessionLogout;

/**
 * Subclasses supply the adapter and the fab click handling, may swap the inflated layout through
 * getLayoutResId, and can override the empty hooks at the end.
 */
public abstract class BaseRecyclerFragment<T> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView recyclerView;
    protected CustomLinearLayoutManager layoutManager;
    protected DragScrollBar scrollBar;
    protected SearchView searchView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created when the fragment is constructed and handed this fragment, so row clicks can be
     * routed back to it.
     */
    protected ModelListAdapter.ViewHolderClicks viewHolderClicks = new ViewHolderClickListener(this);
    private ViewStub viewStub;
    /**
     * Guards the stub against a second inflate: after ViewStub.inflate the stub has left its
     * parent and inflating it again throws IllegalStateException.
     */
    private boolean contentInflated = false;
    /**
     * Kept so a deferred inflate in setUserVisibleHint passes the same bundle that onCreateView
     * received.
     */
    private Bundle savedState;
    boolean pendingLoad = false;
    private boolean menuReady = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.mainlist_viewstub, container, false);
        viewStub = rootView.findViewById(R.id.fragmentViewStub);
        // The stub's layout must be set before it can be inflated.
        viewStub.setLayoutResource(getLayoutResId());
        savedState = savedInstanceState;
        // Tabs not yet on screen skip inflation here and leave it to setUserVisibleHint(true).
        if (getUserVisibleHint() && !contentInflated) {
            View view = viewStub.inflate();
            onViewInflated(view, savedState);
            // rootView is passed directly because getView() still returns null until onCreateView
            // has returned.
            onContentLoaded(rootView);
        }
        return rootView;
    }

    protected abstract ModelListAdapter getAdapter();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // viewStub is null before onCreateView and after onDestroyView, so a hint arriving then
        // does nothing; by the time it is non-null, getView() returns the host view.
        if (isVisibleToUser && viewStub != null && !contentInflated) {
            View view = viewStub.inflate();
            onViewInflated(view, savedState);
            onContentLoaded(getView());
        }
    }

    protected void onContentLoaded(View rootView) {
        contentInflated = true;
        if (rootView != null) {
            // Hides the spinner that was shown while the real content was not yet inflated.
            rootView.findViewById(R.id.inflateProgressbar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        contentInflated = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view can be rebuilt while the fragment stays attached, so the new stub must inflate.
        contentInflated = false;
        viewStub = null;
    }

    protected void onViewInflated(View inflatedView, Bundle savedInstanceState) {
        initViews(inflatedView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from earlier calls or other fragments from piling up.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        // Build flavor check
        if (!"standard".equals("files_only")) {
            // Ids 0 to 3 are the cases handled in onOptionsItemSelected.
            menu.add(0, 0, 0, getResources().getString(R.string.search));
        }
        menu.add(0, 1, 0, getResources().getString(R.string.nav_item_preference));
        menu.add(0, 2, 0, String.format(getString(R.string.nav_item_about), getString(R.string.app_name)));
        menu.add(0, 3, 0, getResources().getString(R.string.nav_item_logout));

        // menu_main must define action_search; otherwise findItem returns null and setupSearch
        // fails.
        setupSearch(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            int id = item.getItemId();
            // The home button is consumed here with no action.
            if (id == android.R.id.home) {
                return true;
            }
            switch (id) {
                case 0:
                    activity.showSearch();
                    return true;
                case 1:
                    activity.showPreferences();
                    return true;
                case 2:
                    activity.showAbout();
                    return true;
                case 3:
                    SessionLogout lD = new SessionLogout(activity.getBaseContext());
                    lD.logout();
                    return true;
            }
        }
        // Reached when there is no activity or the id is none of 0 to 3.
        return super.onOptionsItemSelected(item);
    }

    private void setupSearch(Menu menu) {
        MenuItem search = menu.findItem(R.id.action_search);
        // searchView stays null if the item has no action view; isSearchReady then treats search
        // as ready.
        this.searchView = (SearchView) search.getActionView();
        if (this.searchView != null) {
            this.searchView.setOnQueryTextListener(new SearchQueryListener(this));
        }
    }

    protected void initViews(View v) {
        recyclerView = v.findViewById(R.id.recyclerView);
        progressBar = v.findViewById(R.id.progressBar);
        refreshLayout = v.findViewById(R.id.swipe_refresh);

        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.findFirstCompletelyVisibleItemPosition();

        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), true));

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this);

        scrollBar = v.findViewById(R.id.dragScrollBar);
        scrollBar.setRecyclerView(recyclerView);
        scrollBar.setVisibility(View.VISIBLE);
    }


    // Views
    protected boolean isRecyclerReady() {
        // Changing the adapter while the RecyclerView is computing its layout throws, so callers
        // should check this before they update the list.
        return recyclerView != null && !recyclerView.isComputingLayout();
    }

    protected boolean isSearchReady() {
        // Ready only if there is no search view or it is collapsed (iconified), so the list is not
        // refreshed while a search is open.
        return isRecyclerReady() && (searchView == null || searchView.isIconified());
    }

    protected int getLayoutResId() {
        return R.layout.fragment_recycler;
    }

    protected void setFabVisible(boolean show) {
        if (show) {
            // Does nothing when the pager fragment or its button cannot be found.
            FloatingActionButton b = getFab();
            if (b != null) {
                b.show();
            }
        } else {
            FloatingActionButton b = getFab();
            if (b != null) {
                b.hide();
            }
        }
    }

    protected boolean showsFab() {
        return true;
    }

    protected void showProgress(boolean show) {
        setProgressVisible(show);
    }

    private FloatingActionButton getFab() {
        // Despite the variable name, this is the manager that hosts this fragment, where the pager
        // fragment is looked up by its tag.
        FragmentManager childFragmentManager = getFragmentManager();
        if (childFragmentManager != null) {
            Fragment f = childFragmentManager.findFragmentByTag(MainPagerFragment.TAG);
            if (f instanceof MainPagerFragment) {
                return ((MainPagerFragment) f).getFloatingButton();
            }
        }
        return null;
    }

    protected void setRefreshing(final boolean refreshing) {
        if (refreshLayout != null) {
            // The view is checked again when the runnable runs on the UI thread, not only when it
            // is posted.
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    protected void flashRefreshColor() {
        if (refreshLayout != null) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                if (refreshLayout != null) {
                    // Shows the error colour now; 5000 ms later the other colour is set and the
                    // spinner is stopped.
                    refreshLayout.setColorSchemeColors(refreshLayout.getContext().getResources().getColor(R.color.md_edittext_error));
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        refreshLayout.setColorSchemeColors(refreshLayout.getContext().getResources().getColor(R.color.about_libraries_primary));
                        setRefreshing(false);
                    }, 5000);
                }
            });
        }
    }

    protected boolean isAtTop() {
        // layoutManager is set only in initViews, so this must not be called before the content is
        // inflated. An empty list gives -1 (NO_POSITION) and therefore false.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    // Hook for scroll events
    protected void onViewScrolled(View view, int dx, int dy) {
    }

    /**
     * Empty by default; subclasses that filter their list override it.
     */
    protected void onSearchQueryChanged(String filterString) {
    }

    // Called when the floating action button is clicked while this fragment's tab is shown
    abstract void onFabClick(View v);

    /**
     * Empty by default, like the other hooks below.
     */
    protected void onViewChanged(View v, int scrollX, int scrollY) {

    }

    // Called when this fragment's tab is selected
    public void onTabSelected(int position) {
    }

    // Hook for item actions
    protected void onItemAction(View v, int id, int position) {
    }

}
