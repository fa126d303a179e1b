/*
 * Opens a url in a WebViewDialogFragment over bridge.activity and reports through
 * WebViewOpenRespond. An empty url or a null FragmentManager replies false at once. Otherwise the
 * dialog is shown and the reply waits for the fragment's callback, which sends the result and the
 * loaded url. method_type (default GET) and data are handed to the fragment unchanged.
 */
package jp.co.mellenex.example_browser;

import android.app.FragmentManager;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class WebViewOpenReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        String method = NativeBridge.getParam(parameters, "method_type", "GET");
        String data = NativeBridge.getParam(parameters, "data", "");
        String url = NativeBridge.getParam( parameters, "url", "");
        if( !url.equals("") ) {
            FragmentManager fm = this.bridge.activity.getFragmentManager();

            if (fm == null) {
                HashMap<String, String> int_params = new HashMap<String, String>();

                int_params.put("result", "false");
                bridge.mainView.queueMessageWithParams("WebViewOpenRespond", int_params);
            } else {
                // The reply is queued only when the fragment calls this callback, so both its
                // timing and the url it reports come from the fragment.
                WebViewDialogFragment.WebViewCallback callback = new WebViewDialogFragment.WebViewCallback() {
                    @Override
                    public void onResult(boolean result, String loaded_url) {
                        HashMap<String, String> int_params = new HashMap<String, String>();

                        if( result ) {
                            int_params.put("result", "true");
                        } else {
                            int_params.put("result", "false");
                        }
                        int_params.put("url", loaded_url);
                        bridge.mainView.queueMessageWithParams("WebViewOpenRespond", int_params);
                    }
                };

                WebViewDialogFragment webview_dialog = WebViewDialogFragment.newInstance( method, data, url, callback);
                // show asks for getFragmentManager again rather than reusing fm. The tag
                // webview_dialog names the dialog within that manager.
                webview_dialog.show(this.bridge.activity.getFragmentManager(), "webview_dialog");
            }
        } else
        {
            HashMap<String, String> int_params = new HashMap<String, String>();
            int_params.put("result", "false");
            bridge.mainView.queueMessageWithParams("WebViewOpenRespond", int_params);
        }
    }

    WebViewOpenReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
