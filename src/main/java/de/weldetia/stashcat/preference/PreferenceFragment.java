/*
 * Builds the top-level preferences screen: it inflates the layout, looks up each navigation row,
 * attaches one shared PreferenceClickListener to all of them and fills in the user's name, status
 * and avatar. Data comes first from the app component's UserInformation. When the stored status
 * has no name, and again once the view is created, it requests the user's own record from the API.
 * The response is stored back into UserInformation (image, permissions, status, appearance
 * settings), and the avatar and status are refreshed on the UI thread. The views read by the load
 * methods are bound in initViews.
 */
package de.weldetia.stashcat.preference;

import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.PermissionChecks;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.model.account.CompanyInfo;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * The PreferenceFragment offers different options to initialize and navigate to different subareas of the preferences.
 */
public class PreferenceFragment extends ViewInitFragment
{
    private TextView statusText;
    private ImageView profileImage;
    private ImageView notificationIcon;
    /**
     * These fields are package-private so PreferenceClickListener can tell which of these views
     * was clicked.
     */
    Button resetButton;
    LinearLayout accountLayout;
    LinearLayout inAppPurchaseLayout;
    LinearLayout profileLayout;
    LinearLayout privacyLayout;
    LinearLayout dataManagementLayout;
    LinearLayout securityLayout;
    LinearLayout inviteUserLayout;
    LinearLayout devLayout;
    LinearLayout viewLayout;
    LinearLayout notificationsLayout;
    /**
     * Created together with the fragment, so one instance serves every row; it only reads the view
     * fields when a click arrives.
     */
    View.OnClickListener clickListener = new PreferenceClickListener(this);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Turns on option-menu callbacks so onOptionsItemSelected receives the toolbar's home
        // button.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_main_preference, container, false);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity)
    {
        ActionBar actionBar = activity.getSupportActionBar();
        // Without a support action bar the toolbar is left untouched.
        if (actionBar == null) return;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.title_preference));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void initViews(View rootView, Context context)
    {
        TextView fullNameTextView = (TextView) rootView.findViewById(R.id.tv_name);
        notificationIcon = (ImageView) rootView.findViewById(R.id.ic_noti);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        profileImage = (ImageView) rootView.findViewById(R.id.iv_profile);
        resetButton = (Button) rootView.findViewById(R.id.bnReset);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.ll_account);
        inAppPurchaseLayout = (LinearLayout) rootView.findViewById(R.id.ll_in_app_purchase);
        profileLayout = (LinearLayout) rootView.findViewById(R.id.ll_profile);
        notificationsLayout = (LinearLayout) rootView.findViewById(R.id.ll_notifications);
        privacyLayout = (LinearLayout) rootView.findViewById(R.id.ll_privacy);
        dataManagementLayout = (LinearLayout) rootView.findViewById(R.id.ll_datamanagement);
        securityLayout = (LinearLayout) rootView.findViewById(R.id.ll_security);
        inviteUserLayout = (LinearLayout) rootView.findViewById(R.id.ll_invite_user);
        viewLayout = rootView.findViewById(R.id.ll_view);
        devLayout = (LinearLayout) rootView.findViewById(R.id.ll_dev);

        UserInformation user = App.getAppComponent().getUserInformation();
        // String.format prints a null first or last name as the text null, e.g. "Anna null".
        fullNameTextView.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));

        // Every listed row gets the same listener, which tells the rows apart by reference.
        resetButton.setOnClickListener(clickListener);
        accountLayout.setOnClickListener(clickListener);
        inAppPurchaseLayout.setOnClickListener(clickListener);
        profileLayout.setOnClickListener(clickListener);
        viewLayout.setOnClickListener(clickListener);
        securityLayout.setOnClickListener(clickListener);
        inviteUserLayout.setOnClickListener(clickListener);
        dataManagementLayout.setOnClickListener(clickListener);
        privacyLayout.setOnClickListener(clickListener);
        notificationsLayout.setOnClickListener(clickListener);
        devLayout.setOnClickListener(clickListener);
        if("edyou".equals("wu_drive")){
            viewLayout.setVisibility(View.GONE);
            privacyLayout.setVisibility(View.GONE);
        }
        // The invite row is removed with GONE, taking no space, when the permission check returns
        // FORBIDDEN.
        if (!isInviteAllowed())
        {
            inviteUserLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void readArguments(Bundle bundle)
    {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Debug.stopMethodTracing();

        // touches the instance so the user data manager is initialized
        UserDataManager userDataManager = UserDataManager.INSTANCE;

        // When the stored status has no name, loadStatus already starts a user-info request, so in
        // that case two requests start here.
        loadStatus();
        loadProfileImage();
        loadUserInfo();
        App.getAppComponent().registerSettingsListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The home button, shown with a close icon by initToolbar, leaves the screen through
            // goBack and consumes the event.
            goBack();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    private void loadProfileImage()
    {
        // The request callback can call this after the fragment has left its activity; nothing is
        // loaded then.
        if(getActivity() == null || !isAdded()){
            return;
        }

        TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties
                .TargetImagePropertiesBuilder(profileImage);
        builder.placeholder(R.drawable.ic_person_144dp);
        TargetImageProperties properties = builder.build();
        // The avatar is looked up in UserDataManager by the current user's id, with a person
        // placeholder set on the target properties.
        AvatarLoader.load(properties, UserDataManager.INSTANCE.getUser(App.getAppComponent().getUserInformation().getId()), false);
    }

    /**
     * Tries to load the users status. If this state has already been loaded, this loading is skipped.
     */
    private void loadStatus()
    {
        UserInformation user = App.getAppComponent().getUserInformation();
        CompanyInfo statusInfo = user.getStatus();

        //first try to get the status from the information we have
        if (statusInfo == null || statusInfo.getName() == null || statusInfo.getName().isEmpty())
        {
            // For example, a status that is null or named "" triggers a server request, while a
            // status named "Busy" is shown directly.
            loadUserInfo();
        }
        else
        {
            updateStatus(statusInfo);
        }
    }

    private void updateStatus(CompanyInfo newStatusInfo)
    {
        // The default text replaces a missing or empty status name, so a status named "" shows the
        // default_state string.
        String status = getString(R.string.default_state);
        if (newStatusInfo != null && newStatusInfo.getName() != null && !newStatusInfo.getName().isEmpty())
        {
            status = newStatusInfo.getName();
        }
        statusText.setText(status);
        // The do-not-disturb icon shows only for a known status with notifications off; a null
        // status hides it, and INVISIBLE keeps its space so the row does not shift.
        boolean dnd = (newStatusInfo != null && !newStatusInfo.isNotifications());
        notificationIcon.setVisibility(dnd ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Looks up permissions for invite allowance.
     *
     * @return invite allowedness.
     */
    private boolean isInviteAllowed()
    {
        // Any result other than FORBIDDEN counts as allowed.
        return PermissionChecks.canCreateUsersByLink() != PermissionChecks.Result.FORBIDDEN;
    }

    public void loadUserInfo()
    {
        // The request is asynchronous: the success callback receives the user record v, and the
        // error callback only logs.
        BaseFragment.getApi().getUserApi().getOwnUserInfo((v, error) ->
        {
            // The response can arrive after the fragment has been detached; nothing is stored or
            // shown in that case.
            if (!isAdded())
            {
                return;
            }

            UserInformation user = App.getAppComponent().getUserInformation();
            // Storing happens on the callback's thread, while view updates are posted to the UI
            // thread below.
            user.setImage(v.getImage());

            ViewUtils.runOnUiThreadSafely(getActivity(), () ->
            {
                loadProfileImage();
                // Uses the status from the response rather than the stored one, because setStatus
                // only runs after this block is posted.
                updateStatus(v.getUserStatus());
            });

            user.setPermissions(v.getPermissions());
            user.setStatus(v.getUserStatus());
            // Appearance settings from the server record are applied on every successful load.
            App.getAppComponent().getAppearanceSettings().applySettings(v.getSettings());
        }, error ->
        {
            StashLogger.error(BaseFragment.TAG, "error getting user info from users/me");
        });
    }
}
