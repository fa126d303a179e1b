// Stands in for android.opengl.GLSurfaceView's GL thread (replacing Robolectric's own shadow): the
// surface appears after setRenderer, queued events run in order and requestRender draws a frame, all
// on the main looper.
package jp.co.mellenex.host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Runs the GL thread's work as main-looper posts, one queued event per post: setRenderer queues
 * the surface's creation, sized from the display while the view has no size yet, and detaching
 * drains the queue first.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    @RealObject
    private GLSurfaceView realView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // The GL thread's work in order; each post to the main looper runs the next one.
    private final Queue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    private void queue(Runnable event) {
        events.add(event);
        handler.post(new Runnable() {
            @Override
            public void run() {
                runNext();
            }
        });
    }

    private void runNext() {
        Runnable event = events.poll();
        if (event != null) {
            event.run();
        }
    }

    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        queue(new Runnable() {
            @Override
            public void run() {
                int width = realView.getWidth();
                int height = realView.getHeight();
                if (width == 0 || height == 0) {
                    DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
                    width = metrics.widthPixels;
                    height = metrics.heightPixels;
                }
                EGLContext.surfaceWidth = width;
                EGLContext.surfaceHeight = height;
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, width, height);
            }
        });
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        queue(r);
    }

    @Implementation
    protected void requestRender() {
        queue(new Runnable() {
            @Override
            public void run() {
                renderer.onDrawFrame(null);
            }
        });
    }

    /**
     * The mode is only stored: unlike the platform, continuous mode never draws by itself here, so
     * frames come only from requestRender.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    // Leaving the window waits for the GL thread: the events queued so far run first.
    @Implementation
    protected void onDetachedFromWindow() {
        Runnable event;
        while ((event = events.poll()) != null) {
            event.run();
        }
        reflector(GLSurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
