/*
 * Generates a six-digit code, uses it to protect the user's private key exported as PEM, and sends
 * that payload through the socket client; the code is then shown on screen. The code is created
 * and the key sent only on first creation. After recreation the saved code is restored and nothing
 * is sent again. Both toolbar buttons simply finish the host activity, and back navigation is
 * refused.
 */
package de.weldetia.stashcat.keysync;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.KeySyncRequestedActivity;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.certificates.CryptoUtils;

public class KeySyncCodeFragment extends ViewInitFragment {
    private String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the saved code means a rotation neither changes the displayed digits nor sends
        // a second payload protected with a different code.
        if (savedInstanceState != null && savedInstanceState.getString("code") != null) {
            code = savedInstanceState.getString("code");
            return;
        }
        // Created before sendPrivateKey so that the displayed code is exactly the one the PEM
        // export is protected with.
        code = ChatTextUtils.randomDigitString(6);
        sendPrivateKey(code);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate; without it, recreation would generate and
        // send a new code.
        outState.putString("code", code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_key_sync_generate_number, container, false);
    }

    @Override
    protected void readArguments(Bundle arguments) {

    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        KeySyncRequestedActivity a = (KeySyncRequestedActivity) activity;
        a.setButton(KeySyncRequestedActivity.ButtonType.POSITIVE, (View v) -> onDone(), R.string.done);
        a.setButton(KeySyncRequestedActivity.ButtonType.NEGATIVE, (View v) -> onAbort(), R.string.abort);
    }

    @Override
    protected void initViews(View view, Context context) {
        TextView codeView = view.findViewById(R.id.tv_code);
        // setLetterSpacing exists only from API 21, so older devices show the digits without extra
        // spacing; 0.5f is measured in ems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            codeView.setLetterSpacing(0.5f);
        }
        codeView.setText(code);
    }

    @Override
    public boolean isBackAllowed() {
        return false;
    }

    private void onDone() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void onAbort() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // Exports the private key protected with the shown code and sends it
    private void sendPrivateKey(String code) {
        // The code acts as the export password for the private key held in the auth settings.
        String pem = CryptoUtils.exportKeyToPem(App.getAppComponent().getAuthSettings().getPrivateKey(), CryptoUtils.keyTypes.privateKey, code);
        BaseFragment.getApi().getSocketClient().sendKeySyncPayload(pem);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
