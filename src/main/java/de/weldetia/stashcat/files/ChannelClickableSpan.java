/*
 * A text span that, when clicked, starts TopBarActivity through the current activity, passing the
 * arguments that ChatFragment.buildArguments builds for the stored channel.
 */
package de.weldetia.stashcat.files;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.model.channel.Channel;

/**
 * Erstellt einen {@link ClickableSpan} für erweiterte Textansichten, um verlinkte Channels öffnen
 * zu können
 *
 */
final class ChannelClickableSpan extends ClickableSpan {
    final Channel channel;

    ChannelClickableSpan(Channel channel) {
        super();
        this.channel = channel;
    }

    @Override
    public void onClick(View view) {
        Activity activity = App.getCurrentActivity();
        // The activity is looked up at click time rather than stored in the span. If there is
        // none, or it is not a BaseActivity, the click is ignored without any message.
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).startActivityWithExtras(TopBarActivity.class, ChatFragment.buildArguments(channel));
        }
    }
}
