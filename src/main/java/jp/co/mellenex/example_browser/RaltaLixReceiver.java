/*
 * Forwards a tag and its value, or otherwise a segment, to the a_2.a() instance. No reply is
 * queued.
 */
package jp.co.mellenex.example_browser;

import com.raltalix.a_2;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class RaltaLixReceiver implements RPC.Receiver
{
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        String tag = NativeBridge.getParam(parameters, "tag", "");
        String segment = NativeBridge.getParam(parameters, "segment", "");

        // tag takes precedence. With a tag but an empty value nothing is forwarded, even if
        // segment is set.
        if (!tag.equals(""))
        {
            String value = NativeBridge.getParam(parameters, "value", "");
            if( !value.equals(""))
            {
                a_2.a().a( tag, value);
            }
        } else if(!segment.equals ("")) {
            a_2.a().b(segment);
        }
    }

    RaltaLixReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
