// Stand-in for the push SDK: keeps the ids it is started with, the sender id it registers with,
// and the tags and events it is given, logging each with tag "RaltaLix". Nothing is sent.
package com.raltalix;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class a_2 {
    private static final a_2 instance = new a_2();

    /** Whether it was started. */
    public boolean j;
    public String f;
    public String g_3;
    public com.raltalix.b.c i;
    /** The sender id to register with, and the one registered. */
    public String h;
    public String registeredSenderId;
    public final Holder c = new Holder();
    /** Runs each task at once, on the caller's thread. */
    public final Executor d_3 = Runnable::run;
    public final Map<String, String> tags = new ConcurrentHashMap<>();
    public final List<String> events = new CopyOnWriteArrayList<>();

    public static a_2 a() {
        return instance;
    }

    public void a(String tag, String value) {
        tags.put(tag, value);
        com.b.d.d.c().a("Tag %s = %s", tag, value);
    }

    public void b(String event) {
        events.add(event);
        com.b.d.d.c().a("Event %s", event);
    }

    public static final class Holder {
        public Context a;
    }
}
