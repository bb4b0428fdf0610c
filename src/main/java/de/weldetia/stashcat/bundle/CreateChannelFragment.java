/*
 * The form collects a name, a description, an access type and a password, and the apply menu item
 * runs createChannel. createChannel checks the input, makes a wrapped channel key for an
 * invitation-only channel while encryption is on, and builds ChannelCreateParams for the API. On
 * success the channel is stored in DataHolder, and a TopBarActivity showing the chat replaces the
 * current activity. On failure the progress bar is hidden, apply is enabled again and an error
 * dialog opens. The spinner offers every ChannelAccessType and reports selections to
 * AccountTypeSelectionListener.
 */
package de.weldetia.stashcat.bundle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.model.settings.ChannelAccessType;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.PermissionLevel;
import de.weldetia.stashcat_api.params.channel.ChannelCreateParams;

import javax.crypto.SecretKey;

/**
 * Creates a channel of the company: name, description and access type (public, with password,
 * closed or for the whole company); the new channel is opened in place of this screen.
 */
public class CreateChannelFragment extends BaseFragment {

    EditText nameInput;
    EditText descriptionInput;
    Spinner accessTypeSpinner;
    View passwordLayout;
    EditText passwordInput;
    CompoundButton hiddenSwitch;
    CompoundButton inviteManagersSwitch;
    private MenuItem applyMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu would not run and the apply item would never show.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_create_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameInput = view.findViewById(R.id.et_channel_name);
        descriptionInput = view.findViewById(R.id.et_channel_description);
        passwordLayout = view.findViewById(R.id.til_password);
        passwordInput = view.findViewById(R.id.input_password);
        hiddenSwitch = view.findViewById(R.id.switch_hidden);
        inviteManagersSwitch = view.findViewById(R.id.switch_invite_managers);
        progressBar = view.findViewById(R.id.progressBar);
        // The progress bar stays hidden until a create request is running.
        setProgressVisible(false);

        accessTypeSpinner = view.findViewById(R.id.spinner_access_type);
        // The ArrayAdapter shows each access type through its toString, one row per enum value in
        // declaration order.
        ArrayAdapter<ChannelAccessType> accessTypes = new ArrayAdapter<>(view.getContext(),
                android.R.layout.simple_spinner_item, ChannelAccessType.values());
        accessTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accessTypeSpinner.setAdapter(accessTypes);
        accessTypeSpinner.setOnItemSelectedListener(new AccountTypeSelectionListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create_chan, menu);
        applyMenuItem = menu.findItem(R.id.action_apply);
        // A tap on apply runs createChannel, and returning true marks the click as handled.
        applyMenuItem.setOnMenuItemClickListener(item -> {
            createChannel();
            return true;
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void createChannel() {
        // The name is trimmed, so an input of only spaces counts as empty; the password is used as
        // typed.
        String name = nameInput.getText().toString().trim();
        ChannelAccessType accessType = (ChannelAccessType) accessTypeSpinner.getSelectedItem();
        String password = passwordInput.getText().toString();
        if (name.isEmpty()) {
            nameInput.setError(getString(R.string.field_cannot_be_empty));
            return;
        }
        // The password is required only by access types that need one; a public channel with an
        // empty password field passes this check.
        if (accessType.needsPassword() && password.isEmpty()) {
            passwordInput.setError(getString(R.string.error_password_empty));
            return;
        }

        // A channel by invitation is encrypted while encryption is on (ChannelAccessType labels it so):
        // it is created with a new AES key, wrapped with the creator's public key as the other chat
        // keys are (see other/UserKeyDistributor). The members get it when they are invited.
        String encryptionKey = "";
        if (accessType == ChannelAccessType.INVITATION && getSession().getAppearanceSettings().isEncryptionEnabled()) {
            SecretKey channelKey = CryptoUtils.generateAesKey(256);
            // A null key from generateAesKey leaves encryptionKey empty, and the check below stops
            // the request.
            if (channelKey != null) {
                encryptionKey = BaseChat.encryptKey(getSession().getUserInformation().getPublicKey(), channelKey.getEncoded());
            }
            // An empty wrapped key means no channel key could be made or wrapped, so a toast is
            // shown and nothing is sent. For every other access type encryptionKey stays empty and
            // is sent as such.
            if (encryptionKey.isEmpty()) {
                ViewUtils.showToast(getActivity(), getString(R.string.encryption_generate_first), Toast.LENGTH_LONG);
                return;
            }
        }

        // The password is sent only for types that need one; otherwise an empty string is sent
        // even if the field holds text.
        ChannelCreateParams params = new ChannelCreateParams(getSession().getCompanySettings().getCompanyId(), name,
                descriptionInput.getText().toString().trim(), accessType.needsPassword() ? password : "", encryptionKey,
                accessType.getChannelType());
        // Where offered, the switch leaves inviting to the managers; otherwise every member may.
        if (inviteManagersSwitch.getVisibility() == View.VISIBLE) {
            params.setInviteable(inviteManagersSwitch.isChecked() ? PermissionLevel.MANAGER : PermissionLevel.ALL);
        }

        // Apply is disabled and the progress bar shown so that no second request starts while one
        // runs; only the error path turns them back.
        applyMenuItem.setEnabled(false);
        setProgressVisible(true);
        getApi().getChannelApi().createChannel(params, channel -> {
            // The channel is stored in DataHolder before the screen changes, so the chat screen
            // can find it there.
            DataHolder.INSTANCE.insertChannel(channel);
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                FragmentActivity activity = getActivity();
                // If the fragment is no longer attached, getActivity gives null, the instanceof
                // test fails and nothing is opened.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).startActivityWithExtras(TopBarActivity.class, ChatFragment.buildArguments(channel));
                    // Finishing the activity removes the form, so going back from the new chat
                    // skips it.
                    activity.finish();
                }
            });
        }, error -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            // On failure the form is usable again, with the entered values kept, and the error is
            // shown in a dialog.
            setProgressVisible(false);
            applyMenuItem.setEnabled(true);
            ViewUtils.showErrorDialog(getActivity(), error);
        }));
    }
}
