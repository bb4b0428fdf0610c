// Stand-in for androidx.loader.content.Loader: started/reset state and content-changed flag of a loader, delivering results to its listener (obfuscated names: d() = onStartLoading, g() = forceLoad, o() = takeContentChanged, r() = onContentChanged).
package androidx.loader.content;

import android.content.Context;

public class Loader<D> {
    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data);
    }

    private OnLoadCompleteListener<D> mListener;
    boolean mStarted;
    boolean mReset = true;
    private boolean mContentChanged;

    public Loader(Context context) {
    }

    public void registerListener(OnLoadCompleteListener<D> listener) {
        mListener = listener;
    }

    public void deliverResult(D data) {
        if (mListener != null) {
            mListener.onLoadComplete(this, data);
        }
    }

    public final void startLoading() {
        mStarted = true;
        mReset = false;
        d();
    }

    /** onStartLoading */
    protected void d() {
    }

    /** forceLoad */
    public void g() {
        onForceLoad();
    }

    protected void onForceLoad() {
    }

    public void reset() {
        mReset = true;
        mStarted = false;
        mContentChanged = false;
        mListener = null;
    }

    /** takeContentChanged */
    public boolean o() {
        boolean res = mContentChanged;
        mContentChanged = false;
        return res;
    }

    /** onContentChanged */
    public void r() {
        if (mStarted) {
            g();
        } else {
            mContentChanged = true;
        }
    }
}
