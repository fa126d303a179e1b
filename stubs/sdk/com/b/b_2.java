// Stand-in for the push SDK's core: holds the application context, its helpers and the client
// made for the application id (see b_2$1).
package com.b;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;

public final class b_2 {
    private static final b_2 instance = new b_2();

    /** Whether it was started. */
    public boolean e;
    public Context d_3;
    public List<com.b.b.a> g;
    public final Store c = new Store();
    public com.b.d.b f;
    /** Runs each task at once, on the caller's thread. */
    public final Executor b_3 = Runnable::run;

    public static b_2 a() {
        return instance;
    }

    public static final class Store {
        public Context a;

        /** Forgets the kept client. */
        public void a() {
            com.b.d.b.current = null;
            com.b.d.d.c().a("Kept client cleared");
        }
    }
}
