// Stand-in for the attribution SDK: the process-wide instance holding the activity handler.
package com.adjust.sdk;

public final class l {
    /** Start-up values set before the handler exists (null: unset); copied into the config. */
    public Boolean a;
    public Boolean b;
    public String d;
    public String e;
    /** The activity handler; null until one is built. */
    public a c;

    /** Whether a handler is set. */
    public boolean a() {
        return c != null;
    }
}
