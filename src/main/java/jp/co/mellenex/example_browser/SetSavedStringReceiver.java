/*
 * Stores a string under a key through bridge.setSavedString and replies with
 * SetSavedStringRespond, echoing the key and value.
 */
package jp.co.mellenex.example_browser;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class SetSavedStringReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        HashMap<String, String> int_params = new HashMap<String, String>();

        String key = NativeBridge.getParam(parameters, "key", "");

        if (key.equals("")) {
            // param not enough
            int_params.put("result", "false");
        } else {
            // Unlike the encrypted variants, a missing value is stored as the empty string and
            // still reports true.
            String value =  NativeBridge.getParam( parameters, "value", "");
            int_params.put("key", key);
            bridge.setSavedString(key, value);
            int_params.put("value", value);
            int_params.put("result", "true");
        }

        bridge.mainView.queueMessageWithParams("SetSavedStringRespond", int_params);
    }

    SetSavedStringReceiver(NativeBridge bridge) {
        this.bridge = bridge;
    }
};
