// Stand-in for androidx SimpleItemAnimator: the item animator whose change animations can be switched off (short name L).
package androidx.recyclerview.widget;

public abstract class SimpleItemAnimator extends L {

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        a(supportsChangeAnimations);
    }
}
