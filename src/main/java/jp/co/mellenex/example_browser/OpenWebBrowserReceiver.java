/*
 * Opens a url with an ACTION_VIEW intent from bridge.activity and reports whether startActivity
 * succeeded, as OpenWebBrowserRespond.
 */
package jp.co.mellenex.example_browser;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class OpenWebBrowserReceiver implements RPC.Receiver
{
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters)
    {
        boolean rc = false;
        String url = NativeBridge.getParam( parameters, "url", "");

        Uri uri = Uri.parse( url);
        Intent intent = new Intent( Intent.ACTION_VIEW, uri);

        // Any exception from startActivity, such as ActivityNotFoundException when nothing handles
        // the uri, becomes result false. An empty url is still attempted.
        try {
            this.bridge.activity.startActivity( intent);
            rc = true;
        } catch( Exception e) {
            rc = false;
        }

        HashMap<String, String> int_params = new HashMap<String, String>();
        if( rc) {
            int_params.put("result", "true");
        } else {
            int_params.put("result", "false");
        }

        bridge.mainView.queueMessageWithParams("OpenWebBrowserRespond", int_params);
    }

    OpenWebBrowserReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
