package de.weldetia.stashcat.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.flavor_classes.FlavorActivity;
import de.weldetia.stashcat.results.EndToEndEncryptionSettingController;

/**
 * Base of every activity of the app: starts other screens (a TopBarActivity gets its fragment
 * class under "targetFragment" and the fragment arguments under "params"), starts outside
 * activities without locking the app on return, and passes results to the lock and to the
 * encryption setup.
 */
public abstract class BaseActivity extends FlavorActivity {

    /**
     * Request code of the unlock screen, see ActivityState.showUnlockScreen.
     */
    private static final int REQUEST_UNLOCK = 1789;

    /**
     * Request code of the key generation screen, see EndToEndEncryptionSettingController.
     */
    private static final int REQUEST_KEY_GENERATION = 2601;

    /**
     * Only one controller is kept: a later call replaces the earlier one, and null leaves request
     * 2601 to the fragments.
     */
    private EndToEndEncryptionSettingController resultListener;

    /**
     * Starts the activity; clearTop drops the activities above an existing instance, newTask starts
     * it in a new task and drops the old back stack.
     */
    public void startActivityWithFlags(Class<? extends Activity> activityClass, boolean clearTop, boolean newTask) {
        Intent intent = new Intent(this, activityClass);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (newTask) {
            // CLEAR_TASK works only together with NEW_TASK, so both are set as a pair.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    /**
     * The extras already carry the fragment class and its arguments, e.g. from
     * ChatFragment.buildArguments.
     */
    public void startActivityWithExtras(Class<? extends Activity> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void startActivityWithFragment(Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass) {
        startActivityWithFragment(activityClass, fragmentClass, null);
    }

    public void startActivityWithFragment(Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass, Bundle params) {
        Intent intent = new Intent(this, activityClass);
        // A Class is Serializable, and FragmentActivity reads it back with getSerializableExtra.
        intent.putExtra("targetFragment", fragmentClass);
        if (params != null) {
            // Without params, FragmentActivity gives the fragment an empty Bundle, so its
            // arguments are never null.
            intent.putExtra("params", params);
        }
        startActivity(intent);
    }

    public void startActivityForResultWithExtras(Class<? extends Activity> activityClass, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    /**
     * For pickers, cameras and other apps: coming back from them does not show the lock screen.
     */
    public void startActivityUnlocked(Intent intent) {
        // The flag is set before the start, so it is already in place when the user comes back to
        // the app.
        ActivityState.ignoreNextStart = true;
        startActivity(intent);
    }

    public void startActivityForResultUnlocked(Intent intent, int requestCode) {
        ActivityState.ignoreNextStart = true;
        startActivityForResult(intent, requestCode);
    }

    /**
     * The controller is told when the key generation screen it opened is closed.
     */
    public void setResultListener(EndToEndEncryptionSettingController listener) {
        this.resultListener = listener;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ActivityState.onUserInteraction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code matches only one branch, so 1789 is never passed to the fragments, and
        // 2601 is passed only while no controller is set.
        if (requestCode == REQUEST_UNLOCK) {
            ActivityState.clearUnlock();
        } else if (requestCode == REQUEST_KEY_GENERATION && resultListener != null) {
            // The key generation screen is closed, whether the keys were made or not.
            resultListener.notifyFinished();
        } else if ((requestCode >> 16) == 0) {
            // Pickers and recorders are started through the activity (ComponentUtils); the shown fragments take their results.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permissions are asked through the activity (SystemPermissionUtils); the shown fragments take the answer.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every top-level fragment of this manager gets every answer, whatever it asked for,
            // so each must check the request code itself.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
