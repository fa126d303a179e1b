/*
 * Sends the log parameter to SmartBeat.log, skipping empty text. Nothing is queued back to the web
 * side.
 */
package jp.co.mellenex.example_browser;

import com.smrtbeat.SmartBeat;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class SBLogReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        String log_message = NativeBridge.getParam( parameters, "log", "");
        if( !log_message.equals("") ) {
            SmartBeat.log(log_message);
        }
    }

    SBLogReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
