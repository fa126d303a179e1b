// Stand-in for the attribution SDK: the task the handler's queue runs when an activity resumes.
package com.adjust.sdk;

public final class a$6 implements Runnable {
    final a handler;

    public a$6(a handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.resume();
    }
}
