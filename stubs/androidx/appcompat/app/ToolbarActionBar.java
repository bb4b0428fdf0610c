// Stand-in for androidx.appcompat.app.ToolbarActionBar: the ActionBar that setSupportActionBar puts on a Toolbar; the members live in ActionBar.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class ToolbarActionBar extends ActionBar {
    ToolbarActionBar(Activity activity, Toolbar toolbar) {
        super(activity, toolbar);
    }
}
