package jp.co.mellenex.fw;

import java.util.ArrayList;

/**
 * Runs on the GL thread and dispatches the touch messages in list order.
 */
final class TouchMessagesTask implements Runnable {

    final BaseGLView view;
    final ArrayList<BaseGLView.TouchMessage> messages;

    TouchMessagesTask(BaseGLView v, ArrayList<BaseGLView.TouchMessage> m) {
        this.view = v;
        this.messages = m;
    }

    @Override
    public final void run() {
        for(BaseGLView.TouchMessage msg : messages) {
            view.renderer.dispatchMessage(msg.name, msg.params);
        }
    }
}
