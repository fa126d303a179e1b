package com.app.log.core.impl;

/**
 * The app's logger. Lines go to the sink that BaseApplication sets before the first call; with no
 * sink, they are dropped.
 */
public final class Logger {

    public static LogSink sink = null;

    public static void log(int priority, String tag, String message) {
        LogSink s = sink;
        if (s != null) {
            s.write(priority, tag, message);
        }
    }
}
