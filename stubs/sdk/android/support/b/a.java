// Stand-in for the multidex installer: on API 21 and later the platform loads every dex file
// itself, so there is nothing to install.
package android.support.b;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public final class a {
    private a() {}

    public static void a(Context context) {
        Log.i("Multidex", "nothing to install (API " + Build.VERSION.SDK_INT + ")");
    }
}
