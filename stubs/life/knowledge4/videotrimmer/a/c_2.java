// Stand-in for K4LVideoTrimmer's OnTrimVideoListener (obfuscated a.c): a = getResult(trimmed video URI), D = cancelAction.
package life.knowledge4.videotrimmer.a;

import android.net.Uri;

public interface c_2 {

    void a(Uri uri);

    void D();
}
