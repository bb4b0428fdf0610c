// Stand-in for androidx.loader.content.AsyncTaskLoader: runs loadInBackground on a worker thread and delivers its result on the main thread.
package androidx.loader.content;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTaskLoader<D> extends Loader<D> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLoadGeneration;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    @Override
    protected void onForceLoad() {
        final int generation = ++mLoadGeneration;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final D data = loadInBackground();
            mHandler.post(() -> {
                // A newer load or a reset makes this result stale.
                if (generation == mLoadGeneration && !mReset) {
                    deliverResult(data);
                }
            });
        });
    }

    @Override
    public void reset() {
        super.reset();
        mLoadGeneration++;
    }
}
