/*
 * Ignores its parameters and passes a new com.adjust.sdk.h, built from a fixed token string, to
 * com.adjust.sdk.e.a; nothing is sent back.
 */
package jp.co.mellenex.example_browser;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class EventTrackingOnCompletedTutorialReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        com.adjust.sdk.e.a(new com.adjust.sdk.h("ADJUST_EVENT_TOKEN"));
    }
    EventTrackingOnCompletedTutorialReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
