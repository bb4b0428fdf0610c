// Stand-in for androidx.loader.content.Loader: started/reset state and content-changed flag of a loader, delivering results to its listener.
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
        onStartLoading();
    }

    protected void onStartLoading() {
    }

    public void forceLoad() {
        onForceLoad();
    }

    protected void onForceLoad() {
    }

    /**
     * This reset also drops the listener and calls no onReset hook, unlike the library, whose
     * reset calls onReset first and leaves unregistering to its LoaderManager.
     */
    public void reset() {
        mReset = true;
        mStarted = false;
        mContentChanged = false;
        mListener = null;
    }

    public boolean takeContentChanged() {
        boolean res = mContentChanged;
        mContentChanged = false;
        return res;
    }

    public void onContentChanged() {
        if (mStarted) {
            forceLoad();
        } else {
            mContentChanged = true;
        }
    }
}
