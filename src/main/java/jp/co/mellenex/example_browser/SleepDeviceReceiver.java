/*
 * Toggles FLAG_KEEP_SCREEN_ON on bridge.activity's window. enable=true clears the flag so the
 * device may sleep; any other value sets it. Both changes are posted to the main looper, so the
 * window is changed on the UI thread whatever thread delivered the message.
 */
package jp.co.mellenex.example_browser;

import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class SleepDeviceReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        // enable defaults to true, so a message without it allows sleep.
        String enable = NativeBridge.getParam(parameters, "enable", "true");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if( enable.equals("true")) {
            Runnable allowSleep = new Runnable() {
                @Override
                public void run() {
                    bridge.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            };
            mainHandler.post(allowSleep);
        } else {
            Runnable keepScreenOn = new Runnable() {
                @Override
                public void run() {
                    bridge.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            };
            mainHandler.post(keepScreenOn);
        }
    }

    SleepDeviceReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
