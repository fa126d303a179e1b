// Stand-in for the attribution SDK: the task the handler's queue runs when an activity pauses.
package com.adjust.sdk;

public final class a$16 implements Runnable {
    final a handler;

    public a$16(a handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.pause();
    }
}
