/*
 * Closes the app's activity when asked. No reply is queued.
 */
package jp.co.mellenex.example_browser;

import android.os.Build;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class ShutDownReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        if (this.bridge.activity != null) {
            // finishAndRemoveTask exists only from API 21 (LOLLIPOP). Older devices fall back to
            // finish, which ends the activity without also removing its task.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                this.bridge.activity.finish();
            else
            {
                this.bridge.activity.finishAndRemoveTask();
            }
        }
    }

    ShutDownReceiver(NativeBridge bridge) {
        this.bridge = bridge;
    }
};
