/*
 * Opens the achievements screen through the game service client when client.i() is true. Otherwise
 * it sets signInClicked and calls client.e(). No answer is sent back.
 */
package jp.co.mellenex.example_browser;

import com.google.android.gms.games.b_2;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class GameCenterShowAchievementReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        if( this.bridge.gameCenter != null)
        {
            GameServiceManager gameCenter = this.bridge.gameCenter;
            // Nothing happens when gameCenter or its client is null.
            if (gameCenter.client != null) {
                if (gameCenter.client.i()) {
                    // The intent from b_2.f.a starts with GameServiceManager.errorRequestCode, so
                    // its result returns to gameCenter.activity under that code.
                    gameCenter.activity.startActivityForResult(b_2.f.a(gameCenter.client),
                            GameServiceManager.errorRequestCode);
                } else if (gameCenter.client != null) {
                    // not signed in yet: connect first
                    gameCenter.signInClicked = true;
                    gameCenter.client.e();
                }
            }
        }
    }

    GameCenterShowAchievementReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
