/*
 * Edits the server address, the optional API and push hosts, and the proxy settings, starting from
 * the stored LoginSettings. initViews fills the fields and wires the advanced switch, the proxy
 * auth checkbox and the proxy type spinner, whose listener receives this fragment and the adapter.
 * The apply menu item runs applySettings. It validates the hosts, writes them and the proxy values
 * into LoginSettings, starts rebuilding the HTTP clients in the background, and leaves the screen.
 */
package de.weldetia.stashcat.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.OkhttpClientManager;
import de.weldetia.stashcat.model.settings.ProxyType;
import de.weldetia.stashcat.settings2.LoginSettings;

/**
 * Server address and proxy settings. The fields start with the stored login settings; apply
 * checks the host names, marks each with a check or error icon and stores the values only when all
 * of them pass.
 */
public class ServerUrlSettingsFragment extends ViewInitFragment {

    /**
     * These are package-private, unlike the fields below, so other classes of this package can
     * reach them.
     */
    View proxyGroup;
    View proxyAuthGroup;
    Spinner proxyOptionsSpinner;
    CheckBox proxyAuthCheckBox;

    private EditText serverUrlInput;
    private SwitchCompat advancedSwitch;
    private View advancedGroup;
    private EditText apiHostInput;
    private EditText pushHostInput;
    private EditText proxyHostInput;
    private EditText proxyPortInput;
    private EditText proxyUserInput;
    private EditText proxyPasswordInput;
    private ImageView urlCheck;
    private ImageView apiCheck;
    private ImageView pushCheck;

    public static ServerUrlSettingsFragment newInstance() {
        return new ServerUrlSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_url_settings, container, false);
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
        actionBar.setTitle(getText(R.string.server_settings));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void initViews(View view, Context context) {
        LoginSettings settings = App.getAppComponent().getLoginSettings();

        serverUrlInput = view.findViewById(R.id.et_url);
        advancedSwitch = view.findViewById(R.id.switch_advanced_url_settings);
        advancedGroup = view.findViewById(R.id.group_advanced_url);
        apiHostInput = view.findViewById(R.id.et_api);
        pushHostInput = view.findViewById(R.id.et_push);
        urlCheck = view.findViewById(R.id.iv_url_check);
        apiCheck = view.findViewById(R.id.iv_api_check);
        pushCheck = view.findViewById(R.id.iv_push_check);

        proxyOptionsSpinner = view.findViewById(R.id.spinner_proxy_options);
        proxyGroup = view.findViewById(R.id.group_proxy);
        proxyAuthGroup = view.findViewById(R.id.group_proxy_auth);
        proxyAuthCheckBox = view.findViewById(R.id.cb_proxy_auth);
        proxyHostInput = view.findViewById(R.id.et_proxy_host);
        proxyPortInput = view.findViewById(R.id.et_proxy_port);
        proxyUserInput = view.findViewById(R.id.et_proxy_user);
        proxyPasswordInput = view.findViewById(R.id.et_proxy_password);

        serverUrlInput.setText(settings.getServerUrl());
        apiHostInput.setText(settings.getApiHost());
        pushHostInput.setText(settings.getPushHost());
        advancedSwitch.setChecked(settings.getAdvancedUrlSettings());
        // The listener is attached only after setChecked, so the initial visibility of the group
        // is set by hand here.
        advancedGroup.setVisibility(settings.getAdvancedUrlSettings() ? View.VISIBLE : View.GONE);
        advancedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            advancedGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // Switching the mode changes which hosts are checked, so the old icons are hidden.
            resetChecks();
        });

        proxyHostInput.setText(settings.getProxyHost());
        // A stored port of 0 or below shows as an empty field instead of "0".
        proxyPortInput.setText(settings.getProxyPort() > 0 ? Integer.toString(settings.getProxyPort()) : "");
        proxyUserInput.setText(settings.getProxyUser());
        proxyPasswordInput.setText(settings.getProxyPassword());
        // The checked state is set before the listener is attached, so this call does not change
        // the auth group's visibility.
        proxyAuthCheckBox.setChecked(settings.getProxyAuthRequired());
        proxyAuthCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                proxyAuthGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        // The spinner lists the ProxyType constants in declaration order and shows each one's
        // toString text.
        ArrayAdapter<ProxyType> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, ProxyType.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        proxyOptionsSpinner.setAdapter(adapter);
        // The listener sets the visibility of the proxy fields for the stored type as well.
        proxyOptionsSpinner.setSelection(adapter.getPosition(getStoredProxyType(settings)));
        proxyOptionsSpinner.setOnItemSelectedListener(new ServerProtocolListener(this, context, adapter));

        resetChecks();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_create_chan, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_apply) {
            applySettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static ProxyType getStoredProxyType(LoginSettings settings) {
        // Maps the two stored flags to one type. With the proxy off the result is NONE, whatever
        // the autodetect flag says. With it on, autodetect gives AUTO and otherwise HTTP.
        // applySettings writes the flags back the same way, so a stored type comes back unchanged.
        if (!settings.getUsingProxySettings()) return ProxyType.NONE;
        return settings.getProxyAutodetectEnabled() ? ProxyType.AUTO : ProxyType.HTTP;
    }

    /**
     * Hides the check icons, so no result of an earlier check is shown for changed fields.
     */
    void resetChecks() {
        urlCheck.setVisibility(View.INVISIBLE);
        apiCheck.setVisibility(View.INVISIBLE);
        pushCheck.setVisibility(View.INVISIBLE);
    }

    /**
     * Explains that automatic proxy detection is not available; the listener runs on OK.
     */
    void showProxyWarning(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.proxy_auto_detect_unsupported);
        builder.setPositiveButton(R.string.ok, listener);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Marks the host with a check or an error icon.
     *
     * @return true when the host is a valid domain name
     */
    private boolean checkHost(EditText input, ImageView checkView) {
        boolean valid = Patterns.DOMAIN_NAME.matcher(input.getText().toString().trim()).matches();
        checkView.setImageResource(valid ? R.drawable.ic_done_white_24dp : R.drawable.error_round);
        checkView.setVisibility(View.VISIBLE);
        return valid;
    }

    private void applySettings() {
        boolean advanced = advancedSwitch.isChecked();
        boolean valid = checkHost(serverUrlInput, urlCheck);
        if (advanced) {
            // Both hosts are checked so each gets its icon.
            valid = checkHost(apiHostInput, apiCheck) & valid;
            valid = checkHost(pushHostInput, pushCheck) & valid;
        }
        // A single failing host stops the whole apply before anything is written.
        if (!valid) return;

        LoginSettings settings = App.getAppComponent().getLoginSettings();
        settings.setAdvancedUrlSettings(advanced);
        // The server URL is stored trimmed, the same text that passed the check.
        settings.onServerUrlChanged(serverUrlInput.getText().toString().trim());
        // With advanced off, the API and push hosts are not written, so their stored values stay
        // as they were.
        if (advanced) {
            settings.onApiHostChanged(apiHostInput.getText().toString().trim());
            settings.onPushHostChanged(pushHostInput.getText().toString().trim());
        }

        ProxyType proxyType = (ProxyType) proxyOptionsSpinner.getSelectedItem();
        // NONE turns proxy use off; AUTO sets both flags; HTTP turns the proxy on with autodetect
        // off.
        settings.setUsingProxySettings(proxyType != ProxyType.NONE);
        settings.setProxyAutodetectEnabled(proxyType == ProxyType.AUTO);
        // Host, port and credentials are written only for HTTP; with NONE or AUTO the previously
        // stored values are kept.
        if (proxyType == ProxyType.HTTP) {
            settings.setProxyHost(proxyHostInput.getText().toString().trim());
            String port = proxyPortInput.getText().toString().trim();
            // Only one to five digits are accepted: "8080" stores 8080, while an empty entry or
            // "80a" stores 0.
            settings.setProxyPort(port.matches("\\d{1,5}") ? Integer.parseInt(port) : 0);
            settings.setProxyAuthRequired(proxyAuthCheckBox.isChecked());
            // User and password are stored as typed, without the trimming applied to the host and
            // port.
            settings.setProxyUser(proxyUserInput.getText().toString());
            settings.setProxyPassword(proxyPasswordInput.getText().toString());
        }
        // The clients are built anew with the stored proxy, off the main thread as at app start.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(OkhttpClientManager::initClients);
        // The screen is left right after the client rebuild starts, without waiting for it to
        // finish.
        goBack();
    }
}
