/*
 * Applies a new frame rate to the main GL view and answers ChangeFpsRespond, echoing the requested
 * fps.
 */
package jp.co.mellenex.example_browser;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

final class ChangeFpsReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        String fps = NativeBridge.getParam(parameters, "fps", "30");

        if( this.bridge.mainView != null) {
            BaseGLView view = this.bridge.mainView;
            int rate = Integer.parseInt(fps);
            // BaseGLView.frameRate is static and shared by every view; nothing is rescheduled when
            // there is no renderer or the rate is unchanged, but the response is still sent.
            if (view.renderer != null && BaseGLView.frameRate != rate) {
                BaseGLView.frameRate = rate;
                // Integer milliseconds: fps 60 gives 16 ms, so the timer fires about 62.5 times a
                // second while the renderer is told 1/60 s.
                long interval = 1000 / rate;
                // reschedule the frame task with the new interval
                if (view.scheduledRender != null) {
                    // Cancelled first so that two fixed-rate tasks never request frames together;
                    // true lets a run already in progress be interrupted.
                    view.scheduledRender.cancel(true);
                }
                // With zero initial delay, the first frame request fires at once.
                view.scheduledRender = view.scheduler.scheduleAtFixedRate(view.renderRequest, 0L, interval, TimeUnit.MILLISECONDS);
                view.renderer.setFrameInterval(1.0 / rate);
            }
        }

        // Echoes the text as received, which is "30" when fps is absent.
        HashMap<String, String> int_params = new HashMap<String, String>();
        int_params.put("fps", fps);

        bridge.mainView.queueMessageWithParams("ChangeFpsRespond", int_params);
    }

    ChangeFpsReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
