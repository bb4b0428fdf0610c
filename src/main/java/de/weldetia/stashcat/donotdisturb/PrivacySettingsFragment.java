/*
 * Shows the privacy screen with three switches: online status, read status and sending location.
 * Online and read status changes are sent through the account API, and the local account settings
 * change only after the call reports success. On an API error the switch is set back to its old
 * value with its listener detached, so the revert sends no second request. The location switch is
 * stored locally at once and, when turned on, starts a location permission check. The permission
 * result then sets both the switch and the stored value.
 */
package de.weldetia.stashcat.donotdisturb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.SystemPermissionUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.AccountPreferences;
import de.weldetia.stashcat_api.params.account.StatusFlagParams;

public class PrivacySettingsFragment extends ViewInitFragment {

    private Switch onlineStatusSwitch;
    private Switch readStatusSwitch;
    private Switch locationSwitch;

    /**
     * Held as fields so setSwitchCheckedWithListener can detach the listener and reattach the same
     * instance after an error revert.
     */
    private CompoundButton.OnCheckedChangeListener onlineStatusListener;
    private CompoundButton.OnCheckedChangeListener readStatusListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferences_privacy_new, container, false);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar ab = activity.getSupportActionBar();
        if (ab == null) {
            // No action bar available, so just stop here
            return;
        }
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getText(R.string.title_privacy));
        ab.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle args) {

    }

    @Override
    protected void initViews(View view, Context context) {
        AccountPreferences accountPreferences = BaseFragment.getSession().getAccountPreferences();


        // The handlers ignore the isChecked argument and read the switch state themselves.
        onlineStatusListener = (buttonView, isChecked) -> onOnlineStatusToggled();
        readStatusListener = (buttonView, isChecked) -> onReadStatusToggled();

        onlineStatusSwitch = view.findViewById(R.id.switch_online_state);
        // Stored values are set before the listener is attached, so showing the screen sends no
        // API request.
        onlineStatusSwitch.setChecked(accountPreferences.getOnlineStatus());
        onlineStatusSwitch.setOnCheckedChangeListener(onlineStatusListener);

        readStatusSwitch = view.findViewById(R.id.switch_read_state);
        readStatusSwitch.setChecked(accountPreferences.getReadStatus());
        readStatusSwitch.setOnCheckedChangeListener(readStatusListener);

        locationSwitch = view.findViewById(R.id.switch_use_location);
        // The location switch is disabled when location is forced; its row click below then does
        // nothing.
        locationSwitch.setEnabled(App.getAppComponent().isLocationNotForced());
        locationSwitch.setChecked(App.getAppComponent().getPrivacySettings().getSendLocation());
        locationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLocationToggled());

        final ConstraintLayout onlineContainer = view.findViewById(R.id.container_show_online_status);
        final ConstraintLayout readStatusContainer = view.findViewById(R.id.container_show_read_status);
        final ConstraintLayout locationContainer = view.findViewById(R.id.container_send_location);

        // Tapping the row calls performClick, which toggles the switch and runs its listener like
        // a direct tap.
        onlineContainer.setOnClickListener(v -> onlineStatusSwitch.performClick());
        readStatusContainer.setOnClickListener(v -> readStatusSwitch.performClick());
        locationContainer.setOnClickListener(v -> {
            if (locationSwitch.isEnabled()) locationSwitch.performClick();
        });
    }

    @Override
    public boolean hasCustomTopBar() {
        return true;
    }


    private void onOnlineStatusToggled() {
        // Captures the requested value; both callbacks compare against or revert from this value,
        // not the switch's later state.
        boolean isChecked = onlineStatusSwitch.isChecked();
        StatusFlagParams params = new StatusFlagParams(isChecked);

        BaseFragment.getApi().getAccountApi()
                .toggleOnlineStatus(params,
                   success -> {
                       if (success) {
                           // The switch is only set while it still shows isChecked, so a later
                           // toggle is not overridden and no second request is sent.
                           if (onlineStatusSwitch.isChecked() == isChecked) {
                               setSwitchCheckedSilently(onlineStatusSwitch, isChecked);
                           }

                           // The local account setting changes only on a successful response; a
                           // false success leaves both switch and setting as they are.
                           App.getAppComponent().getAccountSettings().setOnlineStatus(isChecked);
                       }
                   },
                   error -> {
                       ComponentUtils.handleApiError(error);
                       // On error the switch returns to the previous value with its listener
                       // detached. Example: the user turns it on, the request fails, and the
                       // switch goes back to off without sending another request.
                       setSwitchCheckedWithListener(onlineStatusSwitch, !isChecked, onlineStatusListener);
                   });
    }

    private void onReadStatusToggled() {
        boolean isChecked = readStatusSwitch.isChecked();
        StatusFlagParams params = new StatusFlagParams(isChecked);

        BaseFragment.getApi().getAccountApi()
                .toggleReadStatus(params,
                   success -> {
                       if (success) {
                           // Same rule as for the online switch: it is only set while it still
                           // shows the requested value.
                           if (readStatusSwitch.isChecked() == isChecked) {
                               setSwitchCheckedSilently(readStatusSwitch, isChecked);
                           }

                           App.getAppComponent().getAccountSettings().setReadStatus(isChecked);
                       }
                   },
                   error -> {
                       ComponentUtils.handleApiError(error);
                       setSwitchCheckedWithListener(readStatusSwitch, !isChecked, readStatusListener);
                   });
    }

    private void onLocationToggled() {
        boolean checked = locationSwitch.isChecked();
        // The preference is written before any permission is granted; the permission result later
        // overwrites it.
        App.getAppComponent().getPrivacySettings().setSendLocation(checked);

        if (checked) {
            FragmentActivity activity = getActivity();
            // Without an activity no permission check runs, but the checked value has already been
            // stored.
            if (activity == null) return;

            SystemPermissionUtils.checkLocationPermission(activity, true);
        }
    }

    /**
     * Leaves the listener attached. CompoundButton calls it only when the state actually changes,
     * so setting the current value does nothing, while a different value runs the switch's
     * handler.
     */
    private void setSwitchCheckedSilently(Switch switchToSet, boolean isChecked) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> switchToSet.setChecked(isChecked));
    }

    /**
     * Detach, set, reattach: the state change cannot reach the handler, so no request or
     * preference write follows.
     */
    private void setSwitchCheckedWithListener(Switch switchToSet,
                                              boolean isChecked,
                                              CompoundButton.OnCheckedChangeListener listener) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            switchToSet.setOnCheckedChangeListener(null);
            switchToSet.setChecked(isChecked);
            switchToSet.setOnCheckedChangeListener(listener);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs for every permission result this fragment receives; whatever the helper returns
        // overwrites both the switch and the stored location preference.
        boolean success = SystemPermissionUtils.handleLocationPermissionResult(requestCode,
                                                                               permissions,
                                                                               grantResults);

        setSwitchCheckedSilently(locationSwitch, success);
        App.getAppComponent().getPrivacySettings().setSendLocation(success);
    }
}
