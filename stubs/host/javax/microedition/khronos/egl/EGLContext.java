// Stands in for the device's EGL (javax.microedition.khronos.egl.EGLContext.getEGL(), native on a
// device): its EGL10 answers eglQuerySurface with the surface's size, set by the GL surface stand-in.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    /** The current surface's size in pixels. */
    public static int surfaceWidth;
    public static int surfaceHeight;

    private static final EGL EGL_INSTANCE = new HostEGL();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static final class HostEGL implements EGL10 {

        @Override
        public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
            // Answers from the static fields whatever display or surface is passed, unlike a real
            // EGL, which reports that surface's size. Any other attribute gives false and leaves
            // value unchanged.
            if (attribute == EGL_WIDTH) {
                value[0] = surfaceWidth;
                return true;
            }
            if (attribute == EGL_HEIGHT) {
                value[0] = surfaceHeight;
                return true;
            }
            return false;
        }

        /**
         * This call and the other calls below do nothing and give false or null, unlike a real
         * EGL.
         */
        @Override
        public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] num) {
            return false;
        }

        @Override
        public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object target) {
            return false;
        }

        @Override
        public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
            return null;
        }

        @Override
        public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
            return null;
        }

        @Override
        public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
            return null;
        }

        @Override
        public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
            return null;
        }

        @Override
        public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            return false;
        }

        @Override
        public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            return false;
        }

        @Override
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            return false;
        }

        @Override
        public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] num) {
            return false;
        }

        @Override
        public EGLContext eglGetCurrentContext() {
            return null;
        }

        @Override
        public EGLDisplay eglGetCurrentDisplay() {
            return null;
        }

        @Override
        public EGLSurface eglGetCurrentSurface(int readdraw) {
            return null;
        }

        @Override
        public EGLDisplay eglGetDisplay(Object nativeDisplay) {
            return null;
        }

        @Override
        public int eglGetError() {
            // Always EGL_SUCCESS here, even after calls that return false, unlike a real EGL,
            // which reports the last error.
            return EGL_SUCCESS;
        }

        @Override
        public boolean eglInitialize(EGLDisplay display, int[] version) {
            return false;
        }

        @Override
        public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            return false;
        }

        @Override
        public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
            return false;
        }

        @Override
        public String eglQueryString(EGLDisplay display, int name) {
            return null;
        }

        @Override
        public boolean eglReleaseThread() {
            return false;
        }

        @Override
        public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            return false;
        }

        @Override
        public boolean eglTerminate(EGLDisplay display) {
            return false;
        }

        @Override
        public boolean eglWaitGL() {
            return false;
        }

        @Override
        public boolean eglWaitNative(int engine, Object bindTarget) {
            return false;
        }
    }
}
