/*
 * Builds a new registration token: the user picks one of the company's available roles, a validity
 * period from a NumberPicker and optionally a usage count, then the apply menu item sends a create
 * request. On success the returned token string is passed to RegistrationTokenSuccessFragment,
 * which replaces this screen. The apply item is enabled only while a role is selected and
 * expiryTimestamp is not -1; the check is repeated on role selection, picker change and menu
 * creation, because any of them can happen first. updateExpiry turns the picker index into a Unix
 * timestamp in seconds and shows it as date and time. Roles are requested in initViews, with
 * results and errors handed to ViewUtils.runOnUiThreadSafely.
 */
package de.weldetia.stashcat.registration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.RoleListAdapter;
import de.weldetia.stashcat.chat.CompanyDataManager;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.other.ListDividerDecoration;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.params.company.CompanyRequest;
import de.weldetia.stashcat_api.params.company.CompanyRoleInviteRequest;
import de.weldetia.stashcat_api.model.user.Role;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GenerateRegistrationTokenFragment extends ViewInitFragment {
    private static final String LOG_TAG = GenerateRegistrationTokenFragment.class.getSimpleName();

    private ConstraintLayout container;
    private NumberPicker validityPicker;
    private RecyclerView roleList;
    private TextView expiryView;
    private ProgressBar progressBar16;
    private RoleListAdapter roleAdapter;
    private TextView noRolesView;
    private MenuItem applyItem;
    /**
     * Labels shown by the picker; their count fixes its highest index, and updateExpiry treats
     * indexes 0 to 11 as hours and 12 upward as days.
     */
    private String[] validityLabels;

    private Role selectedRole;
    /**
     * Seconds since the epoch, rewritten by every updateExpiry call and sent unchanged in the
     * create request.
     */
    private long expiryTimestamp;
    private EditText countInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        validityLabels = getResources().getStringArray(R.array.token_validity_periods);
        // Each selection stores the role and re-evaluates whether apply may be enabled.
        roleAdapter = new RoleListAdapter(role -> {
            selectedRole = role;
            ViewUtils.setMenuItemEnabled(applyItem, selectedRole != null && expiryTimestamp != -1);
            StashLogger.d(LOG_TAG, "selected role [ %s ]", selectedRole.getName());
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generate_registration_token, container, false);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar toolbar = activity.getSupportActionBar();
        if (toolbar == null) return;
        toolbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getText(R.string.new_registration_key));
        toolbar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle args) {

    }

    @Override
    protected void initViews(View v, Context context) {
        container = v.findViewById(R.id.container);
        validityPicker = v.findViewById(R.id.picker);
        roleList = v.findViewById(R.id.recycler);
        noRolesView = v.findViewById(R.id.tv_no_roles_available);
        expiryView = v.findViewById(R.id.tv_expiry);
        progressBar16 = v.findViewById(R.id.progressBar);
        countInput = v.findViewById(R.id.et_count);

        roleList.setLayoutManager(new LinearLayoutManager(roleList.getContext(), LinearLayoutManager.VERTICAL, false));
        roleList.addItemDecoration(new ListDividerDecoration(roleList.getContext(), false));
        roleList.setAdapter(roleAdapter);
        ((SimpleItemAnimator) roleList.getItemAnimator()).setSupportsChangeAnimations(false);
        roleList.setNestedScrollingEnabled(true);


        // The picker returns indexes 0 to labels.length - 1 and displays the matching label
        // instead of the number.
        validityPicker.setMinValue(0);
        validityPicker.setMaxValue(validityLabels.length - 1);
        validityPicker.setDisplayedValues(validityLabels);
        validityPicker.setValue(6);
        // Called once here so expiryTimestamp and the expiry text are set before the user touches
        // the picker; index 6 gives an expiry seven hours from now.
        updateExpiry(validityPicker.getValue());
        validityPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            updateExpiry(newVal);
            ViewUtils.setMenuItemEnabled(applyItem, selectedRole != null && expiryTimestamp != -1);
        });

        // Without a current company the role list is never requested and showError shows a generic
        // message.
        if (CompanyDataManager.INSTANCE.getCurrentCompany() != null) {
            long companyId = CompanyDataManager.INSTANCE.getCurrentCompany()
                                                        .getId();
            CompanyRequest request = new CompanyRequest(companyId);

            BaseFragment.getApi().getUserApi()
                        .getAvailableRoles(request, roles -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> showRoles(roles)),
                      e -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> showError(e.getMessage())));
        } else {
            showError(getString(R.string.error_occurred));
        }
    }

    /**
     * Runs on the UI thread: fills the adapter, reveals the list and hides the loading indicator.
     */
    private void showRoles(List<Role> roles) {
        roleAdapter.updateData(roles);
        roleList.setVisibility(View.VISIBLE);
        progressBar16.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_create_chan, menu);
        // The item reference is stored so later selection changes can toggle it; its initial state
        // reflects choices made before the menu existed.
        applyItem = menu.findItem(R.id.action_apply);
        ViewUtils.setMenuItemEnabled(applyItem, selectedRole != null && expiryTimestamp != -1);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, such as the home arrow, go to the default handling; apply is consumed by
        // returning true.
        if (item.getItemId() != R.id.action_apply) {
            return super.onOptionsItemSelected(item);
        }

        submitToken();
        return true;
    }

    /**
     * Does nothing without a current company; selectedRole is used without a null check, relying
     * on apply being enabled only after a role was chosen.
     */
    private void submitToken() {
        CompanyDataManager dataManager = CompanyDataManager.INSTANCE;
        if (dataManager.getCurrentCompany() != null) {
            long companyId = dataManager.getCurrentCompany().getId();

            CompanyRoleInviteRequest request;
            String count = countInput.getText()
                                     .toString();

            // the count is only sent when it can be parsed
            if (com.google.common.primitives.Ints.tryParse(count) != null) {
                request = new CompanyRoleInviteRequest(companyId, selectedRole.getId(), expiryTimestamp, count);
            } else {
                request = new CompanyRoleInviteRequest(companyId, selectedRole.getId(), expiryTimestamp, null);
            }

            // On failure the form stays as it is and only a toast with the exception message
            // appears, so the user can try again.
            BaseFragment.getApi().getUserApi()
                        .createRegisterLink(request, token -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> openSuccessScreen(token)),
                      e -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> showToast(e.getMessage())));
        }
    }

    /**
     * The key "token" must match what RegistrationTokenSuccessFragment.readArguments reads.
     */
    private void openSuccessScreen(String token) {
        Bundle args = new Bundle();
        args.putString("token", token);
        RegistrationTokenSuccessFragment frag = new RegistrationTokenSuccessFragment();
        frag.setArguments(args);

        replaceFragment(frag, true, R.id.container);
    }

    /**
     * Indexes below 12 add index + 1 hours to now, e.g. 0 gives one hour and 11 gives twelve;
     * larger indexes move to the end of a day, with whole seconds kept by dividing by 1000.
     */
    private void updateExpiry(int newVal) {
        Calendar calendar = Calendar.getInstance();
        if (newVal < 12) {
            calendar.add(Calendar.HOUR_OF_DAY, newVal + 1);
            expiryTimestamp = calendar.getTimeInMillis() / 1000L;
        } else {
            // Adds (index - 12) + 2 days and goes to that midnight; minus one second lands on
            // 23:59:59 of the day before, e.g. index 12 gives 23:59:59 tomorrow and 13 the day
            // after. Milliseconds are not cleared but the division by 1000 drops them.
            calendar.add(Calendar.DATE, (newVal - 12) + 1 + 1);
            //for eod
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            expiryTimestamp = (calendar.getTimeInMillis() / 1000L) - 1; //1 second less for eod
        }
        // Reset from the truncated seconds value so the shown date and time match exactly what
        // will be sent.
        calendar.setTimeInMillis(expiryTimestamp * 1000L);
        Date date = calendar.getTime();

        expiryView.setText(getString(R.string.expires_on, DateUtils.formatDateOnly(getContext(), date), DateUtils.formatTimeOnly(getContext(), date)));
        StashLogger.d(LOG_TAG, "expiry: %d", expiryTimestamp);
    }

    /**
     * Used when roles can't be loaded: the list and loading indicator are hidden and the no-roles
     * text is shown with a long toast.
     */
    private void showError(String text) {
        roleList.setVisibility(View.GONE);
        progressBar16.setVisibility(View.GONE);
        noRolesView.setVisibility(View.VISIBLE);
        Toast.makeText(container.getContext(), text, Toast.LENGTH_LONG)
             .show();
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG)
             .show();
    }
}
