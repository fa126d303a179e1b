// Stand-in for the push SDK's analytics: holds the ids, start time and helpers it is started with.
package com.b.c;

import java.util.List;

public final class a_2 {
    private static final a_2 instance = new a_2();

    public String b;
    public String c;
    /** Whether it was started. */
    public boolean d_3;
    public List<com.b.c.a.a> e;
    /** Start time, in milliseconds. */
    public long f_3;
    public boolean g;

    public static a_2 a() {
        return instance;
    }
}
