// Stand-in for the services' error dialogs: it has none of its own, so a(...) returns null and the
// caller shows its own.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

public final class b {
    private static final b instance = new b();

    public static b a() {
        return instance;
    }

    public Dialog a(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener listener) {
        Log.i("GamesClient", "no error dialog for code " + errorCode);
        return null;
    }
}
