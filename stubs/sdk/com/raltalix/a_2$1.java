// Stand-in for the push SDK: the start-up task queued once its ids are set.
package com.raltalix;

import com.b.b_2;

public final class a_2$1 implements Runnable {
    final a_2 push;
    final com.raltalix.b.c environment;

    public a_2$1(a_2 push, com.raltalix.b.c environment) {
        this.push = push;
        this.environment = environment;
    }

    @Override
    public void run() {
        com.b.d.b client = b_2.a().f;
        com.b.d.d.c().a("Started (applicationId:%s, environment:%s, client:%s)", push.f, environment,
                client == null ? null : client.a);
    }
}
