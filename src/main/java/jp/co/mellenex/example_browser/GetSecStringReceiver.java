/*
 * Reads a stored string and decrypts it with the private key from bridge.keyHelper, then replies
 * with GetSecStringRespond. It pairs with SetSecStringReceiver, which encrypts with keyHelper's
 * public key and stores the ciphertext as Base64 with no wrapping or padding.
 */
package jp.co.mellenex.example_browser;

import android.util.Base64;

import java.security.PrivateKey;
import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class GetSecStringReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        HashMap<String, String> int_params = new HashMap<String, String>();
        String key = NativeBridge.getParam(parameters, "key", "");
        if (key.equals("")) {
            int_params.put("result", "false");
        } else {
            int_params.put("key", key);
            String value = bridge.getSavedString(key);
            if (value != null) {
                if (value.length() != 0) {
                    // A null private key, or a null result from KeystoreManager.decrypt, gives
                    // result false.
                    PrivateKey key2 = this.bridge.keyHelper.getPrivateKey();
                    if( key2 != null)
                    {
                        byte[] target = KeystoreManager.decrypt(Base64.decode(value, Base64.NO_WRAP | Base64.NO_PADDING), key2);
                        if( target != null) {
                            // new String(byte[]) uses the platform default charset.
                            // SetSecStringReceiver encodes with value.getBytes() under that same
                            // default.
                            int_params.put("value", new String(target));
                            int_params.put("result", "true");
                        } else
                        {
                            int_params.put("result", "false");
                        }
                    } else
                    {
                        int_params.put("result", "false");
                    }
                } else {
                    int_params.put("result", "false");
                }
            } else {
                int_params.put("result", "false");
            }
        }
        bridge.mainView.queueMessageWithParams("GetSecStringRespond",
                int_params);
    }

    GetSecStringReceiver(NativeBridge bridge) {
        this.bridge = bridge;
    }
};
