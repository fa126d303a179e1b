/*
 * A GLES 2 surface view that renders on demand and turns touch input into named messages for the
 * renderer's RPC channel. Touch and lifecycle messages are posted with queueEvent, so they run on
 * the GL thread, where GLRenderer either sends them or holds them until its channel exists.
 * Messages coming back through the renderer's omni receiver are re-posted to the UI thread as
 * MessageTask runs and handed to the per-name receivers added with addReceiver. The pointers map
 * is written only when a pointer goes down, so a move is reported whenever a pointer's position
 * differs from where it went down.
 */
package jp.co.mellenex.fw;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class BaseGLView extends GLSurfaceView {

    public static int frameRate = 30;

    final class TouchPoint {
        public float posX = 0;
        public float posY = 0;

        TouchPoint(float x, float y) {
            posX = x;
            posY = y;
        }
    }

    /**
     * Pairs a message name with its parameters so that a batch of moves can be queued as one
     * GL-thread task.
     */
    final class TouchMessage {
        String name;
        HashMap<String, String> params;
    }

    public GLRenderer renderer = null;

    /**
     * Read by MessageTask on the UI thread; a name with no entry means the message reaches no
     * listener.
     */
    HashMap<String, ArrayList<RPC.Receiver>> receivers = new HashMap<String, ArrayList<RPC.Receiver>>();

    public BaseGLView(Context context) {
        super(context);
        init();
    }
    
    public BaseGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public BaseGLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    private void init() {
        com.app.log.core.impl.Logger.log(Log.INFO, "BaseGLView", "init");

        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);

        // In the layout editor no renderer or scheduler is created, so renderer stays null there.
        if(!isInEditMode()) {
            // Each incoming message is re-posted to the UI thread, which requires the view's
            // context to be an Activity, or the cast fails.
            renderer = new GLRenderer(new RPC.OmniReceiver() {
                @Override
                public final void onMessage(String name, HashMap<String, String> params) {
                    ((Activity) getContext()).runOnUiThread(new MessageTask(BaseGLView.this, name, params));
                }
            });
            setRenderer(renderer);
            // With WHEN_DIRTY a frame is drawn only when requestRender is called, as renderRequest
            // does.
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            renderRequest = new Runnable() {
                @Override
                public final void run() {
                    BaseGLView.this.requestRender();
                }
            };

            // Single-threaded, so tasks scheduled on it run one after another.
            scheduler = java.util.concurrent.Executors.newSingleThreadScheduledExecutor();
        }
    }

    public Runnable renderRequest;

    public ScheduledFuture scheduledRender;

    public ScheduledExecutorService scheduler;
    
    public void destroy() {
        com.app.log.core.impl.Logger.log(Log.INFO, "BaseGLView", "Destroy");
        // Only asks the native side to tear down the window; the message is queued on the GL
        // thread like any other.
        queueMessage("FinalizeWindow");
    }

    public final void queueMessage(final String name) {
        queueEvent(new Runnable() {
            @Override
            public final void run() {
                // rpc is created on the GL thread in onSurfaceCreated, so before the first surface
                // the name is held without params, and the flush later sends it as a parameterless
                // message.
                GLRenderer r = renderer;
                if(r.rpc != null) {
                    r.rpc.SendMessage(name);
                } else {
                    // kept until the renderer's RPC exists
                    GLRenderer.PendingMessage message = r.new PendingMessage();
                    message.name = name;
                    r.pendingMessages.add(message);
                }
            }
        });
    }

    public final void queueMessageWithParams(final String name, final HashMap<String, String> params) {
        queueEvent(new Runnable() {
            @Override
            public final void run() {
                // dispatchMessage makes the same send-or-hold choice as queueMessage but keeps the
                // params map.
                renderer.dispatchMessage(name, params);
            }
        });
    }

    public final void addReceiver(String name, RPC.Receiver r) {
        ArrayList<RPC.Receiver> receivers = this.receivers.get(name);
        if(receivers == null) {
            receivers = new ArrayList<RPC.Receiver>();
            this.receivers.put(name, receivers);
        }
        receivers.add(r);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        com.app.log.core.impl.Logger.log(Log.INFO, "BaseGLView", "onSizeChanged: " + w + "x" + h);
    }

    private SparseArray<TouchPoint> pointers = new SparseArray<TouchPoint>();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        HashMap<String, String> params = new HashMap<String, String>();
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The index of the pointer that changed; a -1 is mapped to 0.
                int index = (event.getActionIndex() != -1) ? event.getActionIndex() : 0;
                int id = event.getPointerId(index);
                float x = event.getX(index);
                float y = event.getY(index);
                // Records the down position that later MOVE events compare against.
                pointers.put(id, new TouchPoint(x, y));
                params.put("id", String.valueOf(id));
                params.put("x", String.valueOf(x));
                params.put("y", String.valueOf(y));
                queueMessageWithParams("BeginTouches", params);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int index = (event.getActionIndex() != -1) ? event.getActionIndex() : 0;
                int id = event.getPointerId(index);
                float x = event.getX(index);
                float y = event.getY(index);
                // Once removed, the pointer is no longer reported by MOVE events.
                pointers.remove(id);
                params.put("id", String.valueOf(id));
                params.put("x", String.valueOf(x));
                params.put("y", String.valueOf(y));
                queueMessageWithParams("EndTouches", params);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int count = event.getPointerCount();
                ArrayList<TouchMessage> messages = new ArrayList<TouchMessage>();
                // E.g. with two fingers, one still at its down position and one moved, only the
                // moved one yields a MoveTouches message.
                for(int i=0; i<count; ++i) {
                    int id = event.getPointerId(i);
                    float x = event.getX(i);
                    float y = event.getY(i);
                    TouchPoint prev = pointers.get(id);
                    // Pointers with no recorded down, e.g. after a cancel cleared the map, are
                    // skipped.
                    if(prev != null) {
                        if(prev.posX != x || prev.posY != y) {
                            HashMap<String, String> _params = new HashMap<String, String>();
                            _params.put("id", String.valueOf(id));
                            _params.put("x", String.valueOf(x));
                            _params.put("y", String.valueOf(y));
                            TouchMessage msg = new TouchMessage();
                            msg.name = "MoveTouches";
                            msg.params = _params;
                            messages.add(msg);
                        }
                    }
                }
                if(messages.size() > 0) {
                    // All moves of one event go into a single GL-thread task, so they are
                    // dispatched together in pointer-index order.
                    queueEvent(new TouchMessagesTask(this, messages));
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Moves are ignored after this until fresh down events refill the map.
                pointers.clear();
                queueMessage("CancelTouches");
                break;
            }
        }
        // Returning true claims the gesture, so later MOVE and UP events keep arriving.
        return true;
    }
}
