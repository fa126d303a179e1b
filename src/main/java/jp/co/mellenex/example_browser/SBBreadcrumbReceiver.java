/*
 * Passes the breadcrumb parameter to SmartBeat.leaveBreadcrumbs. No reply is queued.
 */
package jp.co.mellenex.example_browser;

import com.smrtbeat.SmartBeat;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class SBBreadcrumbReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        String breadcrumb_message = NativeBridge.getParam( parameters, "breadcrumb", "");
        // An empty or missing breadcrumb is dropped without calling SmartBeat.
        if( !breadcrumb_message.equals("") ) {

            SmartBeat.leaveBreadcrumbs(breadcrumb_message);
        }
    }

    SBBreadcrumbReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
