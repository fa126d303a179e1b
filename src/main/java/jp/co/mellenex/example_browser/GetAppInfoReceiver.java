/*
 * Answers GetAppInfoRespond with the app version from NativeBridge.getAppVersion, or result
 * "false" when the version is empty.
 */
package jp.co.mellenex.example_browser;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class GetAppInfoReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        HashMap<String, String> response_params = new HashMap<String, String>();
        String appVersion = NativeBridge.getAppVersion(this.bridge.context);

        // An empty version gives result false and no app_version key.
        if( !appVersion.equals("")) {
            response_params.put("result", "true");
            response_params.put("app_version", appVersion);
        } else {
            response_params.put("result", "false");
        }

        this.bridge.mainView.queueMessageWithParams("GetAppInfoRespond", response_params);
    }

    GetAppInfoReceiver(NativeBridge bridge) {
        this.bridge = bridge;
    }
};
