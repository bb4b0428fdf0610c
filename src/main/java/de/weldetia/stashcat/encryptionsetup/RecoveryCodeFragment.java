/*
 * Shows the recovery code produced after key generation as one line of words, with a button to
 * copy it. setRecoveryCode must be called before the view is built, because initViews reads the
 * list only once; otherwise the default empty list yields empty text. Back navigation does nothing
 * here, so the only way out is the positive button, which closes the host activity.
 */
package de.weldetia.stashcat.encryptionsetup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.CryptoActivity;
import de.weldetia.stashcat.files.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment shows a success message and some explanation about the recovery code.
 */
public class RecoveryCodeFragment extends BaseCryptoFragment {

    TextView recoveryText;
    List<String> recoveryCode = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crypto_generate_success;
    }

    @Override
    protected int getTitleResId() {
        return R.string.generate;
    }

    @Override
    protected int getDescriptionResId() {
        return R.string.encryption_generated_successful_decryption;
    }

    @Override
    protected void initViews(View view, Context context) {
        super.initViews(view, context);
        // List.toString gives "[apple, tree, stone]"; stripping commas and brackets leaves "apple
        // tree stone" with single spaces. A comma or bracket inside a word would be removed as
        // well.
        String recoveryText = recoveryCode.toString()
                .replace(",", "")
                .replace("[", "")
                .replace("]", "");
        this.recoveryText = view.findViewById(R.id.tv_recovery);
        this.recoveryText.setText(recoveryText);
        Button copy = view.findViewById(R.id.button_copy);
        // Copies the local string built above; the field of the same name holds the TextView.
        copy.setOnClickListener((v) -> ComponentUtils.copyToClipboard(recoveryText));
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        super.initToolbar(activity);
        CryptoActivity a = (CryptoActivity) activity;
        a.setButtonHidden(CryptoActivity.ButtonType.NEGATIVE, true);
        a.setButton(CryptoActivity.ButtonType.POSITIVE, (View v) -> ((CryptoActivity) activity).cancel(), R.string.ok);
        // Loading is switched on here and cleared by a main-thread handler 5000 ms later; because
        // this runs on every resume, each resume starts a new delay.
        a.setLoading(true);
        new Handler(Looper.getMainLooper()).postDelayed(() -> ((CryptoActivity) activity).setLoading(false), 5000);
    }

    public void setRecoveryCode(List<String> recoveryCode) {
        this.recoveryCode = recoveryCode;
    }

    @Override
    public boolean isBackAllowed() {
        return false;
    }

    /**
     * Left empty so that a back request does nothing on this screen.
     */
    @Override
    public void goBack() {

    }
}
