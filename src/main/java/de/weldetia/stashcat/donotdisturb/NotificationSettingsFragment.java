/*
 * Builds the notification settings screen: onViewCreated sets up the action bar, creates a
 * NotificationSettings model, then fills the push, chats, group chats and channels sections from
 * stored values and wires each control to a handler. Most handlers write the new value straight
 * into the model or into the app component's notification settings. Sound rows open a chooser
 * whose callback saves the pick and refreshes the row's subtitle. The push and GCM switches go
 * through ComponentUtils, passing listener objects that hold this fragment. Colors and the model
 * must exist before the section setup methods run, because those methods read both.
 */
package de.weldetia.stashcat.donotdisturb;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.dialog.NotificationSoundChooser;
import de.weldetia.stashcat.dialog.PushTokenDialog;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.NotificationSettings;
import de.jalvirio.stashcat.stashlog.StashLogger;

public class NotificationSettingsFragment extends BaseFragment {

    /**
     * Simple class name, used as the tag for the debug log line in onViewCreated.
     */
    private String logTag = getClass().getSimpleName();

    // Colors
    int color_ok;
    int color_danger;

    /**
     * Kept as fields because later calls read them again, for example pushSwitch in onPushToggled
     * and onSocketToggled.
     */
    TextView gcmPushStatusText;
    SwitchCompat socketPushSwitch;
    SwitchCompat gcmPushSwitch;
    SwitchCompat pushSwitch;
    private TextView chatsSoundText;
    private TextView groupChatsSoundText;
    private TextView channelsSoundText;
    private TextView socketPushStatusText;

    /**
     * Per-category model (sync, in-app, chats, group chats, channels) created in onViewCreated; it
     * stays null until then, and every section setup and setter method depends on it.
     */
    NotificationSettings notificationSettings;

    /**
     * Callback pair for the outcome of push registration and unregistration.
     */
    public interface OnPushActivationListener {
        void onPushRegistered();

        void onPushUnregistered();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_preferences_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        // The cast assumes the host is a TopBarActivity; any other host throws ClassCastException
        // here.
        TopBarActivity tba = (TopBarActivity) getActivity();
        ActionBar ab = tba.getSupportActionBar();
        // Returning early also skips the model creation and all section setup, so the widget
        // fields and notificationSettings stay null.
        if (ab == null) {
            // No action bar available, so just stop here
            return;
        }
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getText(R.string.notification));
        ab.setDisplayShowCustomEnabled(false);

        notificationSettings = new NotificationSettings(getActivity());

        // Fill UI with information
        color_ok = ContextCompat.getColor(getContext(), R.color.state_ok);
        color_danger = ContextCompat.getColor(getContext(), R.color.state_danger);
        setupPushSection(view);
        setupChatsSection(view);
        setupGroupChatsSection(view);
        setupChannelsSection(view);

        // Registration status is read again here only for the debug log; the UI was already filled
        // from the same source in setupPushSection.
        boolean push_status = App.getAppComponent().getNotificationSettings().getPushRegistered();
        StashLogger.debug(logTag, "#### Push registration status: %s ####", push_status ? "Ok" : "Failed");
    }

    private void setupPushSection(View view) {
        // This is the app-wide settings2 type, holding the push registered, enabled and censored
        // flags; it is separate from the per-category model in the notificationSettings field.
        de.weldetia.stashcat.settings2.NotificationSettings notificationPreferences = App.getAppComponent().getNotificationSettings();
        boolean push_status = notificationPreferences.getPushRegistered();
        LinearLayout doNotDisturbLayout = view.findViewById(R.id.ll_do_not_disturb);
        SwitchCompat switchCensorship = view.findViewById(R.id.switch_notification_censorship);
        // The censorship switch can only be changed when the session says push is not forced; its
        // checked state comes from the session, but its listener writes to the app-wide settings.
        switchCensorship.setEnabled(BaseFragment.getSession().isPushNotForced());
        switchCensorship.setChecked(BaseFragment.getSession().isPushCensored());
        pushSwitch = view.findViewById(R.id.switch_push);
        pushSwitch.setChecked(notificationPreferences.getPushEnabled());
        SwitchCompat activeDeviceSwitch = view.findViewById(R.id.switch_notification_active_device);
        activeDeviceSwitch.setChecked(this.notificationSettings.getSyncNotification());
        SwitchCompat inAppSwitch = view.findViewById(R.id.switch_noti_in_app);
        inAppSwitch.setChecked(this.notificationSettings.getInAppNotification());
        // Socket state is a snapshot taken once; nothing in this class refreshes
        // socketPushStatusText afterwards.
        boolean socketRunning = App.getAppComponent().getSocketService().isRunning();
        gcmPushSwitch = view.findViewById(R.id.switch_gcm_push_status);
        // Reflects whether push is registered, not the user's push-enabled preference, which
        // drives pushSwitch instead.
        gcmPushSwitch.setChecked(push_status);
        socketPushSwitch = view.findViewById(R.id.switch_socket_push_status);
        socketPushSwitch.setChecked(socketRunning);
        gcmPushStatusText = view.findViewById(R.id.tv_gcm_push_status);
        // Example: push_status true gives the "registered" string in color_ok; false gives "not
        // registered" in color_danger.
        gcmPushStatusText.setText(push_status ? R.string.registered : R.string.not_registered);
        gcmPushStatusText.setTextColor(push_status ? color_ok : color_danger);
        ImageView token = view.findViewById(R.id.iv_token);
        token.setOnClickListener(v -> showPushDialog());
        socketPushStatusText = view.findViewById(R.id.tv_socket_push_status);
        socketPushStatusText.setText(socketRunning ? R.string.socket_service_running : R.string.socket_service_not_running);
        socketPushStatusText.setTextColor(socketRunning ? color_ok : color_danger);
        doNotDisturbLayout.setOnClickListener(v -> openNotificationDetails());
        // Listeners are attached only after every setChecked above, so filling in the stored
        // values does not run the handlers or write anything back.
        switchCensorship.setOnCheckedChangeListener((buttonView, isChecked) -> onGcmPushToggled(isChecked));
        pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPushToggled(isChecked));
        activeDeviceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setActiveDeviceNotifications(isChecked);
        });
        inAppSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setInAppNotifications(isChecked);
        });
        LinearLayout linearLayout = view.findViewById(R.id.ll_gcm_push);
        // The GCM push row is always made visible, whatever the registration state.
        linearLayout.setVisibility(View.VISIBLE);
        // The GCM status switch drives onSocketToggled, which switches between socket and push
        // delivery.
        gcmPushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSocketToggled(isChecked);
        });
    }

    private void setupChatsSection(View view) {
        SwitchCompat chatsSwitch = view.findViewById(R.id.switch_noti_chats);
        chatsSwitch.setChecked(notificationSettings.getChatNotification());
        LinearLayout chatsSoundLayout = view.findViewById(R.id.ll_sound_chats);
        chatsSoundText = view.findViewById(R.id.tv_subtitle_chats_sound);
        // The stored sound value is turned into a readable title for the subtitle; the same call
        // refreshes it after a new pick.
        chatsSoundText.setText(SystemUtils.getSoundTitle(getContext(), notificationSettings.getChatSound()));
        SwitchCompat chatsVibraSwitch = view.findViewById(R.id.switch_vibra_chats);
        chatsVibraSwitch.setChecked(notificationSettings.getChatVibrate());

        chatsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setChatsNotifications(isChecked);
        });
        // Tapping the whole sound row opens the chooser for chat sounds.
        chatsSoundLayout.setOnClickListener(v -> pickChatsSound());
        chatsVibraSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setChatsVibration(isChecked);
        });
    }

    private void setupGroupChatsSection(View view) {

        SwitchCompat groupChatsSwitch = view.findViewById(R.id.switch_noti_groupchats);
        groupChatsSwitch.setChecked(notificationSettings.getGroupChatNotification());
        LinearLayout groupChatsSoundLayout = view.findViewById(R.id.ll_sound_groupchats);
        groupChatsSoundText = view.findViewById(R.id.tv_subtitle_groupchats_sound);
        groupChatsSoundText.setText(SystemUtils.getSoundTitle(getContext(), notificationSettings.getGroupChatSound()));
        SwitchCompat groupChatsVibrationSwitch = view.findViewById(R.id.switch_vibra_groupchats);
        groupChatsVibrationSwitch.setChecked(notificationSettings.getGroupChatVibrate());

        groupChatsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setGroupChatsNotifications(isChecked);
        });
        groupChatsSoundLayout.setOnClickListener(v -> pickGroupChatsSound());
        groupChatsVibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setGroupChatsVibration(isChecked);
        });
    }

    private void setupChannelsSection(View view) {
        SwitchCompat channelsSwitch = view.findViewById(R.id.switch_noti_channels);
        channelsSwitch.setChecked(notificationSettings.getChannelNotification());
        LinearLayout channelsSoundLayout = view.findViewById(R.id.ll_sound_channels);
        channelsSoundText = view.findViewById(R.id.tv_subtitle_channels_sound);
        channelsSoundText.setText(SystemUtils.getSoundTitle(getContext(), notificationSettings.getChannelSound()));
        SwitchCompat channelsVibraSwitch = view.findViewById(R.id.switch_vibra_channels);
        channelsVibraSwitch.setChecked(notificationSettings.getChannelVibrate());

        channelsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setChannelsNotifications(isChecked);
        });
        channelsSoundLayout.setOnClickListener(v -> pickChannelsSound());
        channelsVibraSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setChannelsVibration(isChecked);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showPushDialog() {
        String token = App.getAppComponent().getLoginSettings().getPushId();
        // An empty push id is passed to the dialog as the literal text "null", so the dialog
        // always gets a non-empty string.
        PushTokenDialog pushDialog = PushTokenDialog.newInstance(token.isEmpty() ? "null" : token);
        // Uses the platform fragment manager, not the support one.
        pushDialog.show(getActivity().getFragmentManager(), "PushDialog");
    }

    private void openNotificationDetails() {
        replaceFragment(new DoNotDisturbListFragment(), true, R.id.container);
    }

    private void pickChannelsSound() {
        // The chooser starts from the current channel sound; its callback saves the pick and
        // updates the subtitle, so the model and text stay in step.
        new NotificationSoundChooser(getContext(), notificationSettings.getChannelSound(), options -> {
            notificationSettings.setChannelSound(options);
            channelsSoundText.setText(SystemUtils.getSoundTitle(getContext(), options));
        });
    }

    private void pickChatsSound() {
        new NotificationSoundChooser(getContext(), notificationSettings.getChatSound(), options -> {
            notificationSettings.setChatSound(options);
            chatsSoundText.setText(SystemUtils.getSoundTitle(getContext(), options));
        });
    }

    private void pickGroupChatsSound() {
        new NotificationSoundChooser(getContext(), notificationSettings.getGroupChatSound(), options -> {
            notificationSettings.setGroupChatSound(options);
            groupChatsSoundText.setText(SystemUtils.getSoundTitle(getContext(), options));
        });
    }

    /**
     * Turning push on also starts the push service with a PushSwitchListener; turning it off only
     * stores the flag and does not disable the service.
     */
    private void onPushToggled(boolean isChecked) {
        if (isChecked) {
            ComponentUtils.enablePushService(new PushSwitchListener(this));
        }
        // Reads the switch itself rather than isChecked; both hold the same value when this runs
        // from the switch listener.
        App.getAppComponent().getNotificationSettings().setPushEnabled(pushSwitch.isChecked());
    }

    /**
     * Informational dialog whose only button dismisses it; it changes no settings.
     */
    final void showSocketServiceInfoDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.socket_service_enable_dialog_title);
        alertDialogBuilder.setMessage(R.string.socket_service_enable_dialog_message);
        alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());

        alertDialogBuilder.create().show();
    }

    private void onGcmPushToggled(boolean isChecked) {
        // Stores the censorship switch value in the app-wide settings; the session value that
        // filled the switch is not updated here.
        App.getAppComponent().getNotificationSettings().setPushCensored(isChecked);
    }

    private void setActiveDeviceNotifications(boolean isChecked) {
        notificationSettings.setSyncNotification(isChecked);
    }

    private void setInAppNotifications(boolean isChecked) {
        notificationSettings.setInAppNotification(isChecked);
    }

    private void setChatsNotifications(boolean isChecked) {
        notificationSettings.setChatNotification(isChecked);
    }

    private void setChatsVibration(boolean isChecked) {
        notificationSettings.setChatVibrate(isChecked);
    }

    private void setGroupChatsNotifications(boolean isChecked) {
        notificationSettings.setGroupChatNotification(isChecked);
    }

    private void setGroupChatsVibration(boolean isChecked) {
        notificationSettings.setGroupChatVibrate(isChecked);
    }

    private void setChannelsNotifications(boolean isChecked) {
        notificationSettings.setChannelNotification(isChecked);
    }

    private void setChannelsVibration(boolean isChecked) {
        notificationSettings.setChannelVibrate(isChecked);
    }

    /**
     * The socket service is enabled as the opposite of the switch. Example: checked turns the
     * socket off and enables push with a PushActivationListener; unchecked turns the socket on and
     * disables push with a PushDeactivationListener.
     */
    final void onSocketToggled(boolean isChecked) {
        App.getAppComponent().getSocketService().setEnabled(!isChecked);
        if (isChecked) {
            ComponentUtils.enablePushService(new PushActivationListener(this, isChecked));
        } else {
            ComponentUtils.disablePushService(new PushDeactivationListener(this, isChecked));
        }
        // Stores pushSwitch's state, not this switch's, so the push-enabled preference keeps the
        // value of the separate push switch.
        App.getAppComponent().getNotificationSettings().setPushEnabled(pushSwitch.isChecked());
    }
}
