/*
 * Static entry points for opening map screens: one builds a messages-map fragment from a bundle
 * and a message map, one wraps those into target arguments, and one builds target arguments that
 * name the send-location screen with no parameters.
 */
package de.weldetia.stashcat.map.fragments;

import android.os.Bundle;

import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.HashMap;

public abstract class FragmentFactory {

    public static ViewInitFragment createFragment(HashMap<String, Message> messagesMap, Bundle args) {
        return MessagesMapFragment.newInstance(args, messagesMap);
    }

    public static Bundle createTargetArguments(HashMap<String, Message> messagesMap, Bundle args) {
        return MessagesMapFragment.createTargetArguments(args, messagesMap);

    }

    public static Bundle createSendLocationArguments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("targetFragment", SendLocationFragment.class);
        return bundle;
    }
}
