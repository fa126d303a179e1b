/*
 * Runs on the UI thread and hands one message's params to every receiver registered in the view
 * under its name; names without receivers are ignored.
 */
package jp.co.mellenex.fw;

import java.util.ArrayList;
import java.util.HashMap;

final class MessageTask implements Runnable {

    final BaseGLView view;
    final String name;
    final HashMap params;

    MessageTask(BaseGLView v, String n, HashMap p) {
        this.view = v;
        this.name = n;
        this.params = p;
    }

    @Override
    public final void run() {
        ArrayList<RPC.Receiver> receivers = view.receivers.get(this.name);
        if(receivers != null) {
            for(RPC.Receiver receiver : receivers) {
                receiver.onMessage(this.params);
            }
        }
    }
}
