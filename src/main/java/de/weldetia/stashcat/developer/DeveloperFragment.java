/*
 * A developer screen that reads the stored push registration flag once to colour a status label. A
 * row starts ComponentUtils.disablePushService, whose outcome comes back later through
 * pushDeactivationListener; those callbacks are posted to the UI thread before they touch the
 * label. A second row copies the database into AppDirs.exportsDir. Three switches are bound to the
 * UiSettings returned by getFeatureOverrides and write each change immediately, with no save step.
 */
package de.weldetia.stashcat.developer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat.settings2.UiSettings;

/**
 * Developer options: the push registration state with a row to revoke it, the switches that
 * override company settings, and a copy of the local database into the exports folder.
 */
public class DeveloperFragment extends ViewInitFragment {

    /**
     * Callbacks for the outcome of revoking the push registration: onPushUnregistered when the
     * registration is gone, onPushRegistered when it is still in place.
     */
    public interface OnPushDeactivationListener {
        void onPushUnregistered();

        void onPushRegistered();
    }

    /**
     * Null until initViews; showPushStatus checks it because push callbacks can arrive before the
     * view exists.
     */
    private TextView pushStatusText;
    private View disablePushRow;
    private View cloneDbRow;

    /**
     * Held as a field so the same listener is passed on every tap; getActivity is read when a
     * callback fires, not when the field is created.
     */
    private final OnPushDeactivationListener pushDeactivationListener = new OnPushDeactivationListener() {
        @Override
        public void onPushUnregistered() {
            // Posted to the UI thread because showPushStatus changes views.
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> showPushStatus(false));
        }

        @Override
        public void onPushRegistered() {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> showPushStatus(true));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_developer, container, false);
    }

    @Override
    protected void readArguments(Bundle args) {
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.label_developer));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void initViews(View view, Context context) {
        UiSettings overrides = App.getAppComponent().getFeatureOverrides();

        pushStatusText = view.findViewById(R.id.tv_push_status);
        // The initial state comes from the stored flag, not from a fresh check of the push
        // service.
        showPushStatus(App.getAppComponent().getNotificationSettings().getPushRegistered());

        disablePushRow = view.findViewById(R.id.ll_disable_push);
        // Returns right away; the new status shows only when one of the listener callbacks runs.
        disablePushRow.setOnClickListener(v -> ComponentUtils.disablePushService(pushDeactivationListener));

        cloneDbRow = view.findViewById(R.id.ll_clone_db);
        cloneDbRow.setOnClickListener(v -> {
            // When the fragment is detached there is no activity, and the tap does nothing.
            FragmentActivity activity = getActivity();
            if (activity != null) ComponentUtils.copyDatabaseTo(activity, AppDirs.exportsDir);
        });

        // Each switch shows the stored value before its listener is attached, so filling the
        // screen writes nothing.
        SwitchCompat ignoreForcedSwitch = view.findViewById(R.id.dev_company_ignore_forced);
        ignoreForcedSwitch.setChecked(overrides.getDisableCompanyForcedSettings());
        // Each toggle is written to the overrides at once.
        ignoreForcedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> overrides.setDisableCompanyForcedSettings(isChecked));

        SwitchCompat ignoreFileRestrictionsSwitch = view.findViewById(R.id.dev_company_ignore_file_restrictions);
        ignoreFileRestrictionsSwitch.setChecked(overrides.getDisableCompanyFileRestrictions());
        ignoreFileRestrictionsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> overrides.setDisableCompanyFileRestrictions(isChecked));

        SwitchCompat ignoreManagerUpdateSwitch = view.findViewById(R.id.dev_ignore_manager_update);
        ignoreManagerUpdateSwitch.setChecked(overrides.getIgnoreLastDataManagerUpdate());
        ignoreManagerUpdateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> overrides.setIgnoreLastDataManagerUpdate(isChecked));
    }

    private void showPushStatus(boolean registered) {
        // Skips when views are not bound or the fragment has no context, for example a callback
        // that arrives after leaving the screen.
        if (pushStatusText == null || getContext() == null) return;
        pushStatusText.setText(registered ? R.string.registered : R.string.not_registered);
        // Green-or-red state colour taken from the current context, paired with the text above.
        pushStatusText.setTextColor(ContextCompat.getColor(getContext(), registered ? R.color.state_ok : R.color.state_danger));
    }
}
