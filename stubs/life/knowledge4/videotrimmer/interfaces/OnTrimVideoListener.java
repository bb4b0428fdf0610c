// Stand-in for K4LVideoTrimmer's OnTrimVideoListener: getResult gets the trimmed video's URI, cancelAction is told of a cancel.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void getResult(Uri uri);

    void cancelAction();
}
