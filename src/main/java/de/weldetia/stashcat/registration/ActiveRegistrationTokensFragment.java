/*
 * Shows the current company's registration tokens in a swipe-to-refresh list, lets the user delete
 * a token after a confirmation dialog, and opens the token generation screen from the floating
 * button. Loading starts when the views are set up: a posted runnable turns on the spinner and
 * calls onRefresh, which asks the user API for the company's register links. Results and errors
 * are passed to ViewUtils.runOnUiThreadSafely with the current activity before showTokens or
 * showLoadError touch any view. Row popup actions come back through a TokenPopupListener, whose
 * delete path ends in confirmDelete; a confirmed delete calls the API and removes the row locally
 * on success.
 */
package de.weldetia.stashcat.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.RegistrationTokenAdapter;
import de.weldetia.stashcat.chat.CompanyDataManager;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.params.company.CompanyInfoRequest;
import de.weldetia.stashcat_api.params.company.LinkRequest;
import de.weldetia.stashcat_api.model.user.RegistrationToken;

import java.util.List;

public class ActiveRegistrationTokensFragment extends ViewInitFragment implements
                                                                       SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built during field initialization so it already exists when onCreate hands it to the
     * adapter; it keeps a reference to this fragment so delete requests can reach confirmDelete.
     */
    private OnPopupMenuItemSelectedListener popupListener = new TokenPopupListener(this);
    private SwipeRefreshLayout refreshLayout;
    private ConstraintLayout container;
    private RecyclerView recyclerView;
    private RegistrationTokenAdapter tokenAdapter;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so initViews only attaches this same adapter to the
        // RecyclerView.
        tokenAdapter = new RegistrationTokenAdapter(popupListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_registration_tokens, container, false);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar toolbar = activity.getSupportActionBar();
        if (toolbar == null) return;
        toolbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getText(R.string.active_registration_tokens));
        toolbar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle args) {

    }

    @Override
    protected void initViews(View v, Context context) {
        refreshLayout = v.findViewById(R.id.swipe_refresh);
        container = v.findViewById(R.id.container);
        recyclerView = v.findViewById(R.id.recycler);
        emptyView = v.findViewById(R.id.tv_no_results);
        FloatingActionButton fab = v.findViewById(R.id.fab);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(tokenAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Posted so the spinner is switched on once the layout is attached; onRefresh is called by
        // hand because setRefreshing(true) does not invoke the refresh listener.
        refreshLayout.post(() -> {
            refreshLayout.setRefreshing(true);
            onRefresh();
        });

        fab.setOnClickListener(view -> openGenerateScreen());
    }

    /**
     * Runs on the UI thread after a successful load: replaces the adapter data, stops the spinner
     * and recomputes which of list or empty text is visible.
     */
    private void showTokens(List<RegistrationToken> tokens) {
        tokenAdapter.updateData(tokens);
        refreshLayout.setRefreshing(false);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // With zero rows the list is hidden and the no-results text shown instead, e.g. after a
        // load that returned an empty list.
        if (tokenAdapter.getItemCount() < 1) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void openGenerateScreen() {
        // The generate screen is placed into the R.id.container layout found in this fragment's
        // view.
        replaceFragment(new GenerateRegistrationTokenFragment(), true, R.id.container);
    }

    private void deleteToken(RegistrationToken token) {
        // The server identifies the token by its id alone; the callback receives the number of
        // deleted entries.
        LinkRequest request = new LinkRequest(token.getId());

        BaseFragment.getApi().getUserApi()
                    .deleteRegisterLink(request, deletedCount -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> onDeleteResult(token, deletedCount)),
                  e -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> showToast(e.getMessage())));
    }

    private void onDeleteResult(RegistrationToken token, long deletedCount) {
        //Updating the list view without sending a new request to the server
        if (deletedCount > 0) {
            tokenAdapter.removeItem(token);
            Toast.makeText(getContext(), R.string.registration_key_deleted, Toast.LENGTH_SHORT)
                 .show();
        } else {
            Toast.makeText(getContext(), R.string.error_occurred, Toast.LENGTH_SHORT)
                 .show();
        }
        // Checked in both branches; deleting the only remaining token leaves an item count of 0,
        // so the empty text appears.
        updateEmptyState();
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT)
             .show();
    }

    /**
     * Stops the spinner so the user can pull to retry; also called directly, on the caller's
     * thread, when there is no current company.
     */
    private void showLoadError() {
        Toast.makeText(container.getContext(), R.string.error_occurred_reload_data, Toast.LENGTH_LONG)
             .show();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Package-private so TokenPopupListener can call it; returns without a dialog when the
     * fragment has no context, and the token is deleted only if the user picks yes.
     */
    void confirmDelete(RegistrationToken token) {
        if (getContext() == null) return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(R.string.warning);
        dialogBuilder.setMessage(R.string.warning_delete_registration_token);

        dialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
            deleteToken(token);
            dialog.dismiss();
        });

        dialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());

        dialogBuilder.create().show();
    }

    /**
     * Without a current company no request is sent and the error toast is shown at once.
     */
    private void loadTokens() {

        CompanyDataManager dataManager = CompanyDataManager.INSTANCE;
        if (dataManager.getCurrentCompany() != null) {
            long companyId = dataManager.getCurrentCompany()
                                        .getId();
            CompanyInfoRequest request = new CompanyInfoRequest(companyId);

            BaseFragment.getApi().getUserApi()
                        .listRegisterLinks(request, tokens -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> showTokens(tokens)),
                      e -> ViewUtils.runOnUiThreadSafely(getActivity(), this::showLoadError));
        } else {
            showLoadError();
        }
    }

    /**
     * Reached both from the user's swipe gesture and from the posted runnable in initViews.
     */
    @Override
    public void onRefresh() {
        loadTokens();
    }

    /**
     * Implemented by TokenPopupListener and passed to RegistrationTokenAdapter's constructor, so
     * row menu actions arrive here.
     */
    public interface OnPopupMenuItemSelectedListener {
        void onCopyRequested(String key);

        void onDeleteRequested(RegistrationToken token);
    }
}
