/*
 * Reads one stored string by key through bridge.getSavedString and replies with
 * GetSavedStringRespond.
 */
package jp.co.mellenex.example_browser;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class GetSavedStringReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        HashMap<String, String> int_params = new HashMap<String, String>();

        String key = NativeBridge.getParam(parameters, "key", "");

        // An empty or missing key fails without touching storage. A null from storage also gives
        // result false, with the key echoed but no value.
        if (key.equals("")) {
            int_params.put("result", "false");
        } else {
            int_params.put("key", key);
            String value = bridge.getSavedString(key);
            if (value == null) {
                int_params.put("result", "false");
            } else {
                int_params.put("value", value);
                int_params.put("result", "true");
            }
        }
        bridge.mainView.queueMessageWithParams("GetSavedStringRespond",
                int_params);
    }

    GetSavedStringReceiver(NativeBridge bridge) {
        this.bridge = bridge;
    }
};
