/*
 * Lets the user pick one organization and keeps them on this screen until the session has a
 * company id other than -1. Companies come from CompanyDataManager's cached array; if that is
 * empty, the spinner is shown and an update is requested, and the results arrive through the
 * manager's event bus, to which the fragment is subscribed only between onResume and onPause. When
 * no company is chosen yet and exactly one is listed, it is selected automatically. Selecting
 * applies the company to the session, refreshes DataHolder on a background thread and calls
 * goBack, which starts MainActivity only once isBackAllowed passes.
 */
package de.weldetia.stashcat.bundle;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.eventbus.Subscribe;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.adapter.lists.CompanyAdapter;
import de.weldetia.stashcat.adapters.company.CompanyViewHolder;
import de.weldetia.stashcat.customs.CustomLinearLayoutManager;
import de.weldetia.stashcat.controllers.SessionLogout;
import de.weldetia.stashcat.chat.CompanyDataManager;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.other.ListDividerDecoration;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.settings2.CompanyPreferences;
import de.weldetia.stashcat_api.model.company.Company;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Collection;

public class CompanyFragment extends ViewInitFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG2 = "CompanyFragment";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Callback that selectCompanyThen runs when it is done; here it only leads on to goBack.
     */
    private interface KeyGenerationListener {
        void onFinish();
    }

    /**
     * Read from the session when the fragment object is built, so the session must already exist
     * then; a company id of -1 means nothing is chosen, and every back-navigation check tests for
     * it.
     */
    CompanyPreferences companySelection = BaseFragment.getSession().getCompanyPreferences();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, the home/up button would never reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_company, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void initToolbar(AppCompatActivity appCompatActivity) {
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(appCompatActivity.getString(R.string.organizations));
            actionBar.setDisplayShowCustomEnabled(false);
        }
    }

    @Override
    protected void initViews(View view, Context context) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), true));
        SelectableListAdapter<Company, CompanyViewHolder> adapter = new CompanyAdapter(new CompanyClickListener(this));
        // At most one company can be selected in the list at a time.
        adapter.setMaxSelection(1);
        recyclerView.setAdapter(adapter);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(this);

        // This must come after the adapter and swipeRefresh are set: loadCompanies either fills
        // the adapter or turns on the spinner, and setRefreshing silently does nothing while
        // swipeRefresh is null.
        loadCompanies();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This follows the same rule as isBackAllowed but always consumes the event. With no
        // company chosen, an empty list offers a reload and a filled list only a warning;
        // otherwise goBack checks again and leaves.
        if (item.getItemId() == android.R.id.home) {
            if (companySelection.getCompanyId() == -1) {
                if (getCompanyAdapter().getItemCount() == 0)
                    showNeedJoinReloadDialog();
                else
                    showNeedJoinDialog();
            } else {
                goBack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Valid only after initViews has set the adapter; before that, recyclerView is null.
     */
    protected CompanyAdapter getCompanyAdapter() {
        return (CompanyAdapter) recyclerView.getAdapter();
    }

    /**
     * Posted to the UI thread because it is also called from the event handlers, which run on
     * whatever thread posts the event.
     */
    public void setRefreshing(boolean refreshing) {
        if (swipeRefresh == null) return;
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            swipeRefresh.setRefreshing(refreshing);
        });
    }

    /**
     * Used when companies are listed but none is chosen: OK just closes the dialog and stays here,
     * and the neutral button logs out. Nothing is shown once the fragment has no context.
     */
    private void showNeedJoinDialog() {
        Context context = getContext();
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.attention)
                    .setMessage(R.string.company_error_need_join)
                    .setPositiveButton(R.string.ok, null)
                    .setNeutralButton(R.string.nav_item_logout, (dialogInterface, i) -> {
                        SessionLogout logout = new SessionLogout(getContext());
                        logout.logout();
                    })
                    .create().show();
        }
    }

    /**
     * Used when the list is empty: Yes runs loadCompanies again, which shows cached companies or
     * starts an update, No stays, and the neutral button logs out.
     */
    private void showNeedJoinReloadDialog() {
        Context context = getContext();
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.attention)
                    .setMessage(R.string.company_error_need_join_reload)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        loadCompanies();
                    })
                    .setNegativeButton(R.string.no, null)
                    .setNeutralButton(R.string.nav_item_logout, (dialogInterface, i) -> {
                        SessionLogout logout = new SessionLogout(getContext());
                        logout.logout();
                    })
                    .create().show();
        }
    }

    /**
     * Refusing also shows one of the two dialogs, so a blocked back press always gives the user a
     * reason and a way out.
     */
    @Override
    public boolean isBackAllowed() {
        if (companySelection.getCompanyId() == -1) {
            if (getCompanyAdapter().getItemCount() == 0)
                showNeedJoinReloadDialog();
            else
                showNeedJoinDialog();
            return false;
        }
        return true;
    }

    @Override
    public void goBack() {
        FragmentActivity activity = getActivity();
        if (activity != null && isBackAllowed()) {
            ((BaseActivity) activity).startActivityWithFlags(MainActivity.class, true, true);
        }
    }

    /**
     * For example, a cache holding 3 companies is shown at once with no spinner. An empty cache
     * turns the spinner on and requests an update; the list then arrives through companiesUpdated,
     * and companyUpdateEnded turns the spinner off.
     */
    private void loadCompanies() {
        StashLogger.debug(TAG2,"loadCompanies");
        ArrayList<Company> companies = CompanyDataManager.INSTANCE.getCompaniesArray();
        if (companies.size() > 0) {
            showCompanies(companies);
        } else {
            setRefreshing(true);
            CompanyDataManager.INSTANCE.updateCompanies();
        }
    }

    /**
     * An empty collection leaves the list as it is. Otherwise the items are replaced, and if no
     * company is chosen and the list now holds exactly 1 item, that item is selected.
     */
    private void showCompanies(Collection<Company> companies) {
        if (companies.size() < 1) {
            StashLogger.debug(TAG2, "nothing changed");
        } else {
            final SelectableListAdapter adapter = getCompanyAdapter();
            adapter.updateItems(companies);

            if (companySelection.getCompanyId() == -1 && adapter.getItemCount() == 1) {
                //One available company was autoselected
                selectCompany((Company) adapter.getItem(0));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the cache is read, so an update that ends after this point is
        // still delivered as an event.
        CompanyDataManager.getEventBus().register(this);
        ArrayList<Company> companies = CompanyDataManager.INSTANCE.getCompaniesArray();
        getCompanyAdapter().updateData(companies);
        // An update that ended before the registration above is not delivered: its only company is chosen here.
        if (companySelection.getCompanyId() == -1 && companies.size() == 1) selectCompany(companies.get(0));
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, no events reach the fragment; onResume catches up from the cache.
        CompanyDataManager.getEventBus().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    void selectCompany(Company company) {
        // The company is applied on the calling thread before anything else, so the isBackAllowed
        // check that goBack runs later can see a company id other than -1.
        BaseFragment.getSession().applyCompanySettings(company);

        // DataHolder is cleared and then refilled on the shared thread pool; nothing waits for it,
        // so navigation can happen before it finishes.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(()->{
            DataHolder dataHolder = DataHolder.INSTANCE;
            dataHolder.clearCompanyChange();
            dataHolder.updateCompanyChange();
        });

        // goBack is posted to the UI thread, because selectCompany can be reached from event-bus
        // handlers as well as from the UI.
        selectCompanyThen(() -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                goBack();
            });
        }), company);
    }

    /**
     * Runs the callback right away on the calling thread; nothing here is asynchronous.
     */
    private void selectCompanyThen(final KeyGenerationListener runWhenFinished, Company company) {
        company.getSettings();
        runWhenFinished.onFinish();
    }

    /**
     * SwipeRefreshLayout already shows its spinner after a swipe, and companyUpdateEnded hides it
     * again.
     */
    @Override
    public void onRefresh() {
        CompanyDataManager.INSTANCE.updateCompanies();
    }

    /**
     * This is a Guava EventBus handler, so it runs on the posting thread; the list is therefore
     * changed only inside runOnUiThreadSafely.
     */
    @Subscribe
    public void companiesUpdated(CompanyDataManager.CompaniesUpdatedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            StashLogger.debug(TAG2,"companiesUpdated");
            showCompanies(event.getCompanies());
        });
    }

    /**
     * The spinner is turned off when an update ends, whether or not the list changed.
     */
    @Subscribe
    public void companyUpdateEnded(CompanyDataManager.CompanyUpdateEnded event) {
        setRefreshing(false);
    }
}
