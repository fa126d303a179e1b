package com.app.log.core.impl;

import android.util.Log;

/**
 * Passes log lines to its delegate, Android's log by default. A null delegate drops them.
 */
public final class LogSink {

    public interface Delegate {
        void println(int priority, String tag, String message);
    }

    public Delegate delegate = Log::println;

    final void write(int priority, String tag, String message) {
        Delegate d = delegate;
        if (d != null) {
            d.println(priority, tag, message);
        }
    }
}
