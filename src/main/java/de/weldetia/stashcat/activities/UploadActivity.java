/*
 * Handles content shared into the app. It is a TopBarActivity that turns off fragment auto-start
 * and replacement. On resume it hands its intent to ShareIntentHandler once, if no session is
 * active and the app is not locked. Stopping after an upload started finishes the activity, and
 * the options menu is never shown.
 */
package de.weldetia.stashcat.activities;

import android.os.Bundle;
import android.view.Menu;

import de.weldetia.stashcat.controllers.ShareIntentHandler;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.callbacks.ActivityState;

public class UploadActivity extends TopBarActivity {

    private boolean uploadStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags must be set before super.onCreate, because TopBarActivity reads
        // autoStartFragment there.
        autoStartFragment = false;
        replaceOnStart = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getToolbar().setTitle("Upload");

        if (!ActivityState.isSessionActive() && !App.isLocked() && !uploadStarted) {
            uploadStarted = true;
            new ShareIntentHandler(this, getIntent());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (uploadStarted) {
            finish();
        }
        // Reset so that, if the activity was not finished, a later resume can handle the intent
        // again.
        uploadStarted = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
}
