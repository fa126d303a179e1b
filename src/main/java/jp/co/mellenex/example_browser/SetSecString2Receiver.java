/*
 * Encrypts a value with an AES key derived from sec_key and stores it under key, then replies with
 * SetSecStringRespond2. The stored form is Base64, with no wrapping or padding, of
 * AES/ECB/PKCS5Padding ciphertext over the value's UTF-8 bytes. GetSecString2Receiver reverses
 * this with the same sec_key.
 */
package jp.co.mellenex.example_browser;

import android.util.Base64;

import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import jp.co.mellenex.fw.RPC;

final class SetSecString2Receiver implements RPC.Receiver
{
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters)
    {
        HashMap<String, String> int_params = new HashMap<String, String>();

        String key = NativeBridge.getParam( parameters, "key", "");
        String secret = NativeBridge.getParam( parameters, "sec_key", "");

        if( key.equals("") || secret.equals(""))
        {
            // param not enough
            int_params.put("result", "false");
        }
        else
        {
            String value =  NativeBridge.getParam( parameters, "value", "");

            // An empty value is refused with result false, and nothing is stored.
            if( value.equals("") == true)
            {
                int_params.put("result", "false");
            }
            else
            {
                // setSavedString runs only after doFinal succeeds, so any exception from key
                // conversion or encryption leaves storage unchanged and reports false.
                try
                {
                    SecretKey k = KeystoreManager.toAesKey(secret);
                    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    c.init(Cipher.ENCRYPT_MODE, k);
                    String encoded = Base64.encodeToString(c.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP | Base64.NO_PADDING);
                    this.bridge.setSavedString(key, encoded);
                    int_params.put("key", key);
                    int_params.put("value", value);
                    int_params.put("result", "true");
                } catch( Exception e )
                {
                    int_params.put("result", "false");
                }
            }
        }

        bridge.mainView.queueMessageWithParams("SetSecStringRespond2",  int_params);
    }

    SetSecString2Receiver(NativeBridge bridge) { this.bridge = bridge; }
};
