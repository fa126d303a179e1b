// Stand-in for the attribution SDK: its logger, writing to android.util.Log with tag "Adjust".
package com.adjust.sdk;

import android.util.Log;

import java.util.Locale;

public final class k {
    static final String TAG = "Adjust";
    private static final k instance = new k();

    /** The level the config was given; kept only, every message is still written. */
    public ab level = ab.INFO;

    public static k a() {
        return instance;
    }

    /** An error. */
    public void f(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }

    /** A notice. */
    public void c(String format, Object... args) {
        Log.i(TAG, String.format(Locale.US, format, args));
    }
}
