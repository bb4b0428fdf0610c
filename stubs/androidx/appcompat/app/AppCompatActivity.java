// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity whose support action bar is an ActionBar (ToolbarActionBar) driving a Toolbar.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ToolbarActionBar mActionBar;

    /** The toolbar takes the place of the window's own action bar, which is hidden so only one bar shows. */
    public void setSupportActionBar(Toolbar toolbar) {
        mActionBar = toolbar != null ? new ToolbarActionBar(this, toolbar) : null;
        // Hides a window action bar, where AppCompat throws instead.
        android.app.ActionBar windowActionBar = toolbar != null ? getActionBar() : null;
        if (windowActionBar != null) {
            windowActionBar.hide();
        }
    }

    public ActionBar getSupportActionBar() {
        return mActionBar;
    }
}
