// Stand-in for the attribution SDK: an event to track (token, revenue, currency).
package com.adjust.sdk;

public final class h {
    public static final k g = k.a();

    public final String a;
    /** Revenue; null for none. */
    public Double b;
    public String c;

    public h(String token) {
        a = token;
    }
}
