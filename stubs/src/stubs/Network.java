// Stand-in for the ad networks behind the SDK stand-ins in stubs/: there is no ad network here.
package stubs;

import android.os.Handler;
import android.os.Looper;

/**
 * Every load or request of a stand-in SDK answers through here: later, on the main looper, never
 * inside the call. It answers no fill unless a test's own call has switched fill on.
 */
public final class Network {
    private static boolean fill;

    private Network() {
    }

    /** For tests only: true makes loads answer through the SDKs' success callbacks. */
    public static void setFill(boolean on) {
        fill = on;
    }

    public static void answer(final Runnable filled, final Runnable noFill) {
        final boolean f = fill;
        new Handler(Looper.getMainLooper()).post(() -> (f ? filled : noFill).run());
    }
}
