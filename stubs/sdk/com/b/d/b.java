// Stand-in for the push SDK's client: an id made here (a random UUID) for an application id and
// credential; the current one is kept in a static field.
package com.b.d;

import java.util.UUID;

public final class b {
    public static b current;

    /** The client id. */
    public final String a;
    public final App b;
    public final String credentialId;

    public b(String applicationId, String credentialId) {
        a = UUID.randomUUID().toString();
        b = new App(applicationId);
        this.credentialId = credentialId;
    }

    public static b a() {
        return current;
    }

    public static final class App {
        /** The application id. */
        public final String a;

        App(String applicationId) {
            a = applicationId;
        }
    }
}
