/*
 * Reports the given achievement id through the game service client and answers
 * GameCenterReportAchievementRespond with result "true" or "false". When bridge.gameCenter is
 * null, no answer is sent at all.
 */
package jp.co.mellenex.example_browser;

import com.google.android.gms.games.b_2;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class GameCenterReportAchievementReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters)
    {
        if( this.bridge.gameCenter != null) {
            final HashMap<String, String> responseMap = new HashMap<String, String>();

            String achievement_id = NativeBridge.getParam( parameters, "achievement_id", "true");

            GameServiceManager gameCenter = this.bridge.gameCenter;
            boolean achieve_success;
            // Without a client, or when client.i() is false, nothing is reported and the answer is
            // false.
            if( gameCenter.client != null && gameCenter.client.i()) {
                b_2.f.a(gameCenter.client, achievement_id);
                // True means the report call was made, not that the service confirmed it.
                achieve_success = true;
            } else {
                achieve_success = false;
            }
            if( achieve_success) {
                responseMap.put("result", "true");
            } else {
                responseMap.put("result", "false");
            }
            bridge.mainView.queueMessageWithParams("GameCenterReportAchievementRespond", responseMap);
        }
    }

    GameCenterReportAchievementReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
