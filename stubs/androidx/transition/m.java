// Stand-in for androidx.transition.ChangeBounds under its obfuscated name "m": animates position and size changes.
package androidx.transition;

import android.transition.ChangeBounds;

public class m extends Transition {
    public m() {
        super(new ChangeBounds());
    }
}
