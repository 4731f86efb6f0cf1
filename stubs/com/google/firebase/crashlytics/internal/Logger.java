package com.google.firebase.crashlytics.internal;

import android.util.Log;

/** Stand-in for Crashlytics' Logger (Crashlytics is not served): writes to the Android log. */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getLogger() {
        return INSTANCE;
    }

    /**
     * No isLoggable check, unlike Crashlytics.
     */
    public void d(String message) {
        Log.d("FirebaseCrashlytics", message);
    }

    public void v(String message) {
        Log.v("FirebaseCrashlytics", message);
    }

    public void w(String message) {
        Log.w("FirebaseCrashlytics", message);
    }
}
