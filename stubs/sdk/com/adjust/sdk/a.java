// Stand-in for the attribution SDK: the activity handler built from a config. It keeps the events
// it tracks and counts resumes and pauses, logging each with tag "Adjust". Nothing is sent.
package com.adjust.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a {
    public final g config;
    public final State f = new State();
    public final Queue a_4 = new Queue();
    public final List<h> events = new CopyOnWriteArrayList<>();
    public int resumes;
    public int pauses;

    public a(g config) {
        this.config = config;
        Log.i(k.TAG, "handler started (app token " + config.b + ", environment " + config.c + ")");
    }

    public synchronized void trackEvent(h event) {
        events.add(event);
        Log.i(k.TAG, "event " + event.a + " revenue " + event.b + " " + event.c);
    }

    public synchronized void resume() {
        resumes++;
        Log.i(k.TAG, "resume (paused " + f.c + ")");
    }

    public synchronized void pause() {
        pauses++;
        Log.i(k.TAG, "pause (paused " + f.c + ")");
    }

    public static final class State {
        /** Whether the app is paused. */
        public boolean c;
    }

    /** Runs each task at once, on the caller's thread. */
    public static final class Queue {
        public void a(Runnable task) {
            task.run();
        }
    }
}
