package jp.co.mellenex.fw;

import java.util.ArrayList;

/**
 * Runs on the GL thread. messages holds only TouchMessage items, which are cast one by one and
 * dispatched in list order.
 */
final class TouchMessagesTask implements Runnable {

    final BaseGLView view;
    final ArrayList messages;

    TouchMessagesTask(BaseGLView v, ArrayList m) {
        this.view = v;
        this.messages = m;
    }

    @Override
    public final void run() {
        for(Object m : messages) {
            BaseGLView.TouchMessage msg = (BaseGLView.TouchMessage) m;
            view.renderer.dispatchMessage(msg.name, msg.params);
        }
    }
}
