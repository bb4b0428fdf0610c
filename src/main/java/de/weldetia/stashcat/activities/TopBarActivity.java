/*
 * Fragment host with a white-titled toolbar used as the action bar; fragments go into the
 * container returned by getContainerId. If the base class reports that no fragment was launched
 * and autoStartFragment is on, the activity replaces itself with MainActivity without animation.
 * finish can suppress its exit transition once when overrideTransition is set.
 */
package de.weldetia.stashcat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;

import de.weldetia.stashcat.R;
import de.jalvirio.stashcat.stashlog.StashLogger;

public class TopBarActivity extends FragmentActivity {

    /**
     * Subclasses clear this before super.onCreate to stay open without a fragment, as
     * UploadActivity does.
     */
    protected boolean autoStartFragment = true;
    protected String tag = getClass().getSimpleName();
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topbar);
        toolbar = findViewById(R.id.toolBar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        // Zero insets let toolbar content start at the very edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        // fragmentLaunched comes from the base class, whose onCreate has already run by this
        // point.
        if (!fragmentLaunched) {
            StashLogger.warn(tag, "fragment not started");
            if (autoStartFragment) {
                restartMainActivity();
            }
        }
    }

    public AppBarLayout getAppBarLayout() {
        return findViewById(R.id.appbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        if (overrideTransition) {
            overridePendingTransition(0, 0);
            // Reset so later finishes animate normally.
            overrideTransition = false;
        }
    }

    private void restartMainActivity() {
        Window window = getWindow();
        // Window animations and the pending transition are both zeroed so the switch to
        // MainActivity is not animated.
        window.setWindowAnimations(0);
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }
}
