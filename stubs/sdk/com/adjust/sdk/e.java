// Stand-in for the attribution SDK: its entry, giving the instance and tracking events through
// the instance's handler.
package com.adjust.sdk;

public final class e {
    private static final l instance = new l();

    private e() {}

    public static l a() {
        return instance;
    }

    public static void a(h event) {
        if (!instance.a()) {
            k.a().f("Not initialized, event %s dropped", event.a);
            return;
        }
        instance.c.trackEvent(event);
    }
}
