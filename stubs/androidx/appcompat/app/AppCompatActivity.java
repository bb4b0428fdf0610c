// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity whose support action bar is an ActionBar (a_2) driving a Toolbar (P() = getSupportActionBar).
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private a_2 mActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        mActionBar = toolbar != null ? new a_2(this, toolbar) : null;
    }

    public ActionBar getSupportActionBar() {
        return mActionBar;
    }

    public a_2 P() {
        return mActionBar;
    }
}
