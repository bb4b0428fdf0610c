/*
 * A text span that, when clicked, starts TopBarActivity through the current activity, passing the
 * extras that ContactFragment.newInstance builds for the stored user.
 */
package de.weldetia.stashcat.files;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.bundle.ContactFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.model.user.User;

/**
 * Erstellt einen {@link ClickableSpan} für erweiterte Textansichten, um verlinkte User öffnen zu
 * können
 *
 */
final class UserClickableSpan extends ClickableSpan {
    final User user;

    UserClickableSpan(User user) {
        super();
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        // The activity is looked up at click time rather than kept in the span. If there is none,
        // or it is not a BaseActivity, the click does nothing.
        Activity activity = App.getCurrentActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).startActivityWithExtras(TopBarActivity.class, ContactFragment.newInstance(user));
        }
    }
}
