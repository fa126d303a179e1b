/*
 * Routes a single SmartBeat call chosen by key. user_id sets the user id, log writes a log line,
 * and bread_crumb leaves a breadcrumb.
 */
package jp.co.mellenex.example_browser;

import com.smrtbeat.SmartBeat;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

// SmartBeat.setUserId() SmartBeat.leaveBreadcrumbs() SmartBeat.log()
final class SmartBeatReceiver implements RPC.Receiver
{
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters)
    {
        String key = NativeBridge.getParam( parameters, "key", "");
        String value = NativeBridge.getParam( parameters, "value", "");

        // Both key and value must be non-empty. Unknown keys are ignored, and no reply is sent in
        // any case.
        if( !key.equals("") && !value.equals(""))
        {
            if( key.equals("user_id"))
            {
                SmartBeat.setUserId( value);
            }
            else if( key.equals("log"))
            {
                SmartBeat.log( value);
            }
            else if( key.equals("bread_crumb"))
            {
                SmartBeat.leaveBreadcrumbs( value);
            }
        }
    }

    SmartBeatReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
