// Stand-in for the attribution SDK: its config (context, app token, environment, log level, the
// process to start in, and the start-up values copied in from l before the handler is built).
package com.adjust.sdk;

import android.content.Context;

public final class g {
    public Context a;
    /** The app token; null when the config is not valid. */
    public String b;
    /** The environment. */
    public String c;
    /** The only process to start in, ignoring case; null for any. */
    public String d;
    public ab e = ab.INFO;
    /** Copied from l.a, l.b, l.d and l.e. */
    public Boolean i;
    public Boolean j;
    public String t;
    public String w;

    public g(Context context, String appToken, String environment) {
        c = environment;
        if (context == null || appToken == null || appToken.isEmpty()) {
            k.a().f("Invalid config (context %s, app token %s)", context, appToken);
            return;
        }
        a = context;
        b = appToken;
    }

    /** Sets the log level. */
    public void a(ab level, String environment) {
        e = level;
        k.a().level = level;
        k.a().c("Log level %s (%s)", level, environment);
    }
}
