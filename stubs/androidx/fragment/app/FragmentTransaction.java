// Stand-in for androidx.fragment.app.FragmentTransaction: records add/replace/remove/attach/detach and runs them on commit, reversible from the back stack.
package androidx.fragment.app;

import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;
    private static final int OP_DETACH = 4;
    private static final int OP_ATTACH = 5;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final List<Fragment> replaced = new ArrayList<>();

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    private boolean mAddToBackStack;
    private int mEnterAnim;
    private int mPopEnterAnim;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return doAdd(OP_ADD, 0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return doAdd(OP_ADD, containerViewId, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        // A zero container id is accepted here, unlike the library's replace, which throws
        // IllegalArgumentException for it.
        return doAdd(OP_REPLACE, containerViewId, fragment, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(OP_DETACH, fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(OP_ATTACH, fragment));
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        // Views leave at once, so only the entering animations are played.
        mEnterAnim = enter;
        mPopEnterAnim = popEnter;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    public int commit() {
        // Neither a second commit nor a commit after the state is saved is checked here; the
        // library throws IllegalStateException in both cases.
        mManager.enqueue(this::run);
        return mAddToBackStack ? mManager.mBackStack.size() : -1;
    }

    public void commitNowAllowingStateLoss() {
        // A transaction marked for the back stack is run and recorded here, unlike the library,
        // whose commitNow throws IllegalStateException for it.
        mManager.execPendingActions();
        run();
    }

    private FragmentTransaction doAdd(int cmd, int containerViewId, Fragment fragment, String tag) {
        // A new tag silently overwrites an earlier one in this stub, unlike the library, which
        // throws IllegalStateException when a fragment that already has a different tag is added
        // again.
        if (tag != null) {
            fragment.mTag = tag;
        }
        if (containerViewId != 0) {
            fragment.mContainerId = containerViewId;
        }
        mOps.add(new Op(cmd, fragment));
        return this;
    }

    private void run() {
        for (Op op : mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                case OP_ATTACH:
                    mManager.addFragment(f);
                    animate(f, mEnterAnim);
                    break;
                case OP_REPLACE:
                    op.replaced.clear();
                    for (Fragment old : mManager.addedIn(f.mContainerId)) {
                        if (old != f) {
                            op.replaced.add(old);
                            mManager.removeFragment(old, mAddToBackStack);
                        }
                    }
                    mManager.addFragment(f);
                    animate(f, mEnterAnim);
                    break;
                case OP_REMOVE:
                    mManager.removeFragment(f, mAddToBackStack);
                    break;
                case OP_DETACH:
                    mManager.removeFragment(f, true);
                    break;
            }
        }
        if (mAddToBackStack) {
            mManager.mBackStack.add(this);
        }
    }

    private static void animate(Fragment f, int anim) {
        if (anim != 0 && f.mView != null) {
            f.mView.startAnimation(AnimationUtils.loadAnimation(f.mView.getContext(), anim));
        }
    }

    void popFromBackStack() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                case OP_ATTACH:
                    mManager.removeFragment(f, op.cmd == OP_ATTACH);
                    break;
                case OP_REPLACE:
                    mManager.removeFragment(f, false);
                    for (Fragment old : op.replaced) {
                        mManager.addFragment(old);
                        animate(old, mPopEnterAnim);
                    }
                    break;
                case OP_REMOVE:
                case OP_DETACH:
                    mManager.addFragment(f);
                    animate(f, mPopEnterAnim);
                    break;
            }
        }
    }
}
