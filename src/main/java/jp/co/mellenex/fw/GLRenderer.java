/*
 * Turns the GL surface view's frame and surface callbacks into Present, Resize and
 * InitializeWindow messages on an RPC channel named "View". The channel is created on the GL
 * thread in the first onSurfaceCreated, so any message dispatched before that, including the
 * InitializeWindow of that same call, is stored in pendingMessages and flushed in arrival order
 * once the channel exists. The omni receiver supplied by the view is attached to the channel at
 * that point and the reference is then dropped.
 */
package jp.co.mellenex.fw;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class GLRenderer implements GLSurfaceView.Renderer
{
    public final class PendingMessage {

        public String name;
        public HashMap<String, String> params;
    }

    /**
     * 1000000 / 60 gives 16666 by integer division.
     */
    private long frameInterval = 1000 * 1000 / 60; // microseconds
    private int viewWidth = 0;
    private int viewHeight = 0;

    private long lastFrameTime;

    RPC rpc = null;
    private RPC.OmniReceiver omniReceiver = null;
    /**
     * One map is reused for every frame and surface message, so each message also carries keys set
     * by earlier ones, and held messages that share it are sent with its contents at flush time.
     */
    private HashMap<String, String> params = new HashMap<>();
    ArrayList<PendingMessage> pendingMessages = new ArrayList<>();

    public GLRenderer(RPC.OmniReceiver receiver) {
        omniReceiver = receiver;
    }

    public void setFrameInterval(double _interval) {
        // Takes seconds: e.g. 1.0 / 30 becomes 33333 microseconds after truncation.
        frameInterval = (long)(_interval * 1E06);
    }

    public final void dispatchMessage(String name, HashMap<String, String> params) {

        if(rpc != null) {
            rpc.SendMessage(name, params);
        } else {
            PendingMessage message = new PendingMessage();
            message.name = name;
            message.params = params;
            pendingMessages.add(message);
        }
    }
    
    @Override
    public final void onDrawFrame(GL10 gl) {
        params.put("interval", String.valueOf(frameInterval));
        dispatchMessage("Present", params);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        com.app.log.core.impl.Logger.log(Log.INFO, "GLRenderer", "onSurfaceChanged");

        params.put("width", String.valueOf(width));
        params.put("height", String.valueOf(height));
        dispatchMessage("Resize", params);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        com.app.log.core.impl.Logger.log(Log.INFO, "GLRenderer", "onSurfaceCreated");

        int[] value = new int[1];
        int width, height;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetCurrentDisplay();
        EGLSurface surface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
        // The size is read from EGL because onSurfaceCreated runs before onSurfaceChanged has
        // reported it.
        egl.eglQuerySurface(dpy, surface, EGL10.EGL_WIDTH, value);
        width = value[0];
        egl.eglQuerySurface(dpy, surface, EGL10.EGL_HEIGHT, value);
        height = value[0];
        params.put("width", String.valueOf(width));
        params.put("height", String.valueOf(height));
        dispatchMessage("InitializeWindow", params);

        // Only the first surface creation builds the channel; later calls reuse it.
        if(rpc == null) {
            rpc = new RPC("View");
            rpc.AddOmniReceiver(omniReceiver);
            omniReceiver = null;

            for(PendingMessage msg : pendingMessages) {
                // Null params come from queueMessage; empty maps are sent the same parameterless
                // way.
                if (msg.params == null) {
                    rpc.SendMessage(msg.name);
                } else if(msg.params.isEmpty()) {
                    rpc.SendMessage(msg.name);
                } else {
                    rpc.SendMessage(msg.name, msg.params);
                }
            }
            pendingMessages.clear();
        }

        lastFrameTime = System.nanoTime();
    }
};
