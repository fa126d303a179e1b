// Stand-in for the games sign-in client: connect() signs in at once, with no account service, and
// reaches the connection callbacks; disconnect() clears it. Logs with tag "GamesClient".
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Imitates a sign-in client that connects at once with no service behind it: e() sets the flag and
 * calls the connected callback with a null hint, g() clears the flag, and the failure listener is
 * never called.
 */
public class e {
    static final String TAG = "GamesClient";

    public final Context context;
    public final b callbacks;
    public final c listener;
    public final Set<Api> apis;
    public final Set<Scope> scopes;
    private volatile boolean connected;

    e(Context context, b callbacks, c listener, Set<Api> apis, Set<Scope> scopes) {
        this.context = context;
        this.callbacks = callbacks;
        this.listener = listener;
        this.apis = apis;
        this.scopes = scopes;
    }

    /** Connects. */
    public void e() {
        if (connected) {
            return;
        }
        connected = true;
        Log.i(TAG, "connected " + apis + " " + scopes);
        if (callbacks != null) {
            callbacks.a((Bundle) null);
        }
    }

    /** Disconnects. */
    public void g() {
        connected = false;
        Log.i(TAG, "disconnected");
    }

    /** Whether it is connected. */
    public boolean i() {
        return connected;
    }

    /** Builder. */
    public static final class a {
        private final Context context;
        private b callbacks;
        private c listener;
        private final Set<Api> apis = new LinkedHashSet<>();
        public final Set<Scope> b_3 = new LinkedHashSet<>();

        public a(Context context) {
            this.context = context;
        }

        public a a(b callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public a a(c listener) {
            this.listener = listener;
            return this;
        }

        public a a(Api api) {
            apis.add(api);
            return this;
        }

        public e b() {
            return new e(context, callbacks, listener, apis, b_3);
        }
    }

    /** Connection callbacks. */
    public interface b {
        /** Connected. */
        void a(Bundle connectionHint);

        /** Suspended. */
        void a(int cause);
    }

    /** Connection failed listener. */
    public interface c {
        void a(ConnectionResult result);
    }
}
