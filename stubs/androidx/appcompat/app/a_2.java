// Stand-in for androidx.appcompat.app.ActionBar under its obfuscated name "a_2"; the members live in ActionBar.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class a_2 extends ActionBar {
    a_2(Activity activity, Toolbar toolbar) {
        super(activity, toolbar);
    }
}
