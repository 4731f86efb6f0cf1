package a7;

import android.util.Log;

/** Stand-in for Crashlytics' Logger (Crashlytics is not served): writes to the Android log. */
public class g_2 {
    private static final g_2 INSTANCE = new g_2();

    public static g_2 f() {
        return INSTANCE;
    }

    public void b(String message) {
        Log.d("FirebaseCrashlytics", message);
    }

    public void i(String message) {
        Log.v("FirebaseCrashlytics", message);
    }

    public void k(String message) {
        Log.w("FirebaseCrashlytics", message);
    }
}
