// Stand-in for the push SDK's core: the task that makes the client for an application id and
// keeps it as the core's and as the current client.
package com.b;

public final class b_2$1 implements Runnable {
    final b_2 core;
    final String credentialId;
    final String applicationId;

    public b_2$1(b_2 core, String credentialId, String applicationId) {
        this.core = core;
        this.credentialId = credentialId;
        this.applicationId = applicationId;
    }

    @Override
    public void run() {
        com.b.d.b client = new com.b.d.b(applicationId, credentialId);
        com.b.d.b.current = client;
        core.f = client;
        com.b.d.d.c().a("Client created (id:%s, applicationId:%s)", client.a, applicationId);
    }
}
