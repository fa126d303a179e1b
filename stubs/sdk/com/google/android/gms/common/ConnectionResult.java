// Stand-in for the sign-in client: why a connection failed (error code, resolution if any).
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    /** The error code. */
    public final int b;
    /** The resolution; null for none. */
    public final PendingIntent c;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        b = errorCode;
        c = resolution;
    }

    /** Whether it has a resolution. */
    public boolean a() {
        return b != 0 && c != null;
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + b + ", " + c + "}";
    }
}
