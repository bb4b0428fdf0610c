// Stand-in for androidx.transition.TransitionSet under its obfuscated name "J": a(Transition) = addTransition.
package androidx.transition;

import android.transition.TransitionSet;

public class J extends Transition {
    public J() {
        super(new TransitionSet());
    }

    public J a(Transition transition) {
        ((TransitionSet) mPlatform).addTransition(transition.mPlatform);
        return this;
    }

    @Override
    public J a(TransitionListener listener) {
        super.a(listener);
        return this;
    }
}
