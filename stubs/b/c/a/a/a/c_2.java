// Stand-in for Reprint (obfuscated b.c.a.a.a.c): no fingerprint module is rebuilt here, so it reports no hardware and every authentication fails with HARDWARE_UNAVAILABLE.
package b.c.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class c_2 {

    private static final String HARDWARE_MISSING = "Fingerprint hardware not available";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable pendingResult;

    private c_2() {
    }

    /** initialize: there is no fingerprint module to register. */
    public static void a(Context context) {
        cancelPending();
    }

    /** isHardwarePresent */
    public static boolean a() {
        return false;
    }

    /** hasFingerprintRegistered: nothing can be registered without hardware. */
    public static boolean b() {
        return a();
    }

    /** authenticate: reports the missing hardware to the listener (on the main thread). */
    public static synchronized void a(final b_2 listener) {
        cancelPending();
        pendingResult = () -> listener.a(a_2.HARDWARE_UNAVAILABLE, true, HARDWARE_MISSING, 0, 0);
        handler.post(pendingResult);
    }

    /** cancelAuthentication: a result not yet delivered is dropped. */
    public static void c() {
        cancelPending();
    }

    private static synchronized void cancelPending() {
        if (pendingResult != null) {
            handler.removeCallbacks(pendingResult);
            pendingResult = null;
        }
    }
}
