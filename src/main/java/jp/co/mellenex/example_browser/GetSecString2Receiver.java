/*
 * Reads a stored string and decrypts it with an AES key derived from the caller's sec_key, then
 * replies with GetSecStringRespond2. It is the read side of SetSecString2Receiver. The stored
 * value is Base64, with no wrapping or padding, of AES/ECB/PKCS5Padding ciphertext over UTF-8
 * text.
 */
package jp.co.mellenex.example_browser;

import android.util.Base64;

import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import jp.co.mellenex.fw.RPC;

final class GetSecString2Receiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters)
    {
        HashMap<String, String> int_params = new HashMap<String, String>();

        String key = NativeBridge.getParam( parameters, "key", "");
        String secret = NativeBridge.getParam( parameters, "sec_key", "");

        // Both key and sec_key are required; if either is empty the result is false.
        if( key.equals("") || secret.equals("")) {
            int_params.put("result", "false");
        } else {

            int_params.put("key", key);

            String value = bridge.getSavedString(key);

            if( value != null) {
                if( value.length() != 0) {
                    // Exceptions from key conversion, Base64 decoding, cipher setup or doFinal all
                    // land in the catch and give result false, with no value key. A null or empty
                    // stored value fails without attempting decryption.
                    try
                    {
                        SecretKey k = KeystoreManager.toAesKey(secret);
                        byte[] enc = Base64.decode(value, Base64.NO_WRAP | Base64.NO_PADDING);
                        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                        c.init(Cipher.DECRYPT_MODE, k);
                        enc = c.doFinal(enc);
                        String ret = new String(enc,"UTF-8");
                        int_params.put("value", ret);
                        int_params.put("result", "true");
                    } catch (Exception e)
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

        bridge.mainView.queueMessageWithParams("GetSecStringRespond2",  int_params);
    }

    GetSecString2Receiver(NativeBridge bridge) { this.bridge = bridge; }
};
