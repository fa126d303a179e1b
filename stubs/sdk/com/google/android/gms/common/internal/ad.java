// Stand-in for the sign-in client's argument checks.
package com.google.android.gms.common.internal;

public final class ad {
    private ad() {}

    /** Throws NullPointerException with the message when the reference is null. */
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
