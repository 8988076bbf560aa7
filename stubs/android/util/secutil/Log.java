/*
 * Stand-in for the vendor framework's secure log android.util.secutil.Log (not served by any
 * registry): the called members, written to the platform log.
 */
package android.util.secutil;

public final class Log {

    private Log() {
    }

    public static int secD(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int secI(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int secW(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int secE(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int secV(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int wtf(String tag, String msg) {
        return android.util.Log.wtf(tag, msg);
    }
}
