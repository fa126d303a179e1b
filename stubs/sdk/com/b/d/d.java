// Stand-in for the push SDK's logger: writes to android.util.Log with tag "RaltaLix".
package com.b.d;

import android.util.Log;

import java.util.Locale;

public final class d {
    private static final d instance = new d();

    public static d c() {
        return instance;
    }

    public void a(String format, Object... args) {
        Log.i("RaltaLix", String.format(Locale.US, format, args));
    }
}
