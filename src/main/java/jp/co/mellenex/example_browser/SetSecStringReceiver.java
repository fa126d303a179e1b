/*
 * Encrypts a value with keyHelper's public key through KeystoreManager.encrypt and stores the
 * Base64 result under key, then replies with SetSecStringRespond. GetSecStringReceiver reads it
 * back with keyHelper's private key.
 */
package jp.co.mellenex.example_browser;

import android.util.Base64;

import java.security.PublicKey;
import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class SetSecStringReceiver implements RPC.Receiver{

    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters)
    {
        HashMap<String, String> int_params = new HashMap<String, String>();

        String key = NativeBridge.getParam( parameters, "key", "");

        if( key.equals(""))
        {
            // param not enough
            int_params.put("result", "false");
        }
        else
        {
            String value =  NativeBridge.getParam( parameters, "value", "");

            if( value.equals("") == true)
            {
                int_params.put("result", "false");
            }
            else
            {
                // A null public key, or a null result from encrypt, leaves storage untouched and
                // reports false.
                PublicKey pub = this.bridge.keyHelper.getPublicKey();
                if( pub != null) {
                    // getBytes() uses the default charset. GetSecStringReceiver decodes with new
                    // String(byte[]) under the same default.
                    byte[] cypher = KeystoreManager.encrypt(value.getBytes(), pub);
                    if (cypher != null) {
                        this.bridge.setSavedString(key,
                                Base64.encodeToString(cypher, Base64.NO_WRAP | Base64.NO_PADDING));
                        int_params.put("key", key);
                        // The reply echoes the plaintext value, not the stored ciphertext.
                        int_params.put("value", value);
                        int_params.put("result", "true");
                    } else {
                        int_params.put("result", "false");
                    }
                } else
                {
                    int_params.put("result", "false");
                }
            }
        }

        bridge.mainView.queueMessageWithParams("SetSecStringRespond",  int_params);
    }

    SetSecStringReceiver(NativeBridge bridge) { this.bridge = bridge; }
};
