/*
 * Reports the result of setting a password back to the user through ChatInfoFragment. Both
 * callbacks show a toast on the UI thread; only onError also hides the fragment's progress
 * indicator.
 */
package de.weldetia.stashcat.channel.details;

import android.view.View;
import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.OperationCallbacks;

class SetPasswordListener implements OperationCallbacks.SimpleListener {

    final ChatInfoFragment fragment;

    SetPasswordListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () -> Toast.makeText(fragment.getActivity(),
                fragment.getResources().getString(R.string.info_set_password_success), Toast.LENGTH_LONG)
                .show());
    }

    @Override
    public void onError() {
        ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () -> {
            Toast.makeText(fragment.getActivity(),
                    fragment.getResources().getString(R.string.info_set_password_failure), Toast.LENGTH_LONG)
                    .show();
            // Only the failure path hides progressBar5 here.
            fragment.progressBar5.setVisibility(View.GONE);
        });
    }
}
