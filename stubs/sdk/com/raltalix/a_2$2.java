// Stand-in for the push SDK: the task that registers for push with the sender id. No service is
// asked; the sender id is kept as registered.
package com.raltalix;

public final class a_2$2 implements Runnable {
    final a_2 push;

    public a_2$2(a_2 push) {
        this.push = push;
    }

    @Override
    public void run() {
        push.registeredSenderId = push.h;
        com.b.d.d.c().a("Registered for push (senderId:%s)", push.h);
    }
}
