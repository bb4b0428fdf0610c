// Stand-in for androidx.transition.TransitionSet: wraps a platform android.transition.TransitionSet.
package androidx.transition;

public class TransitionSet extends Transition {
    public TransitionSet() {
        super(new android.transition.TransitionSet());
    }

    public TransitionSet addTransition(Transition transition) {
        ((android.transition.TransitionSet) mPlatform).addTransition(transition.mPlatform);
        return this;
    }

    @Override
    public TransitionSet addListener(TransitionListener listener) {
        super.addListener(listener);
        return this;
    }
}
