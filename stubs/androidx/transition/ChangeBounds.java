// Stand-in for androidx.transition.ChangeBounds: animates position and size changes.
package androidx.transition;

public class ChangeBounds extends Transition {
    public ChangeBounds() {
        super(new android.transition.ChangeBounds());
    }
}
