/*
 * Deletes a stored string by key through bridge.removeSavedString and replies with
 * RemoveSavedStringRespond.
 */
package jp.co.mellenex.example_browser;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class RemoveSavedStringReceiver implements RPC.Receiver
{
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {

        HashMap<String, String> int_params = new HashMap<String, String>();

        String key = NativeBridge.getParam(parameters, "key", "");

        if (key.equals("")) {
            // param not enough
            int_params.put("result", "false");
        } else {
            int_params.put("key", key);
            // result is true whenever a key was given, whether or not anything was stored under
            // it, because the outcome of removeSavedString is not checked here.
            bridge.removeSavedString(key);
            int_params.put("result", "true");
        }

        bridge.mainView.queueMessageWithParams("RemoveSavedStringRespond", int_params);
    }

    RemoveSavedStringReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
