// Stands in for the device that runs the app: installs the device's key store and ANDROID_ID, starts
// MyApplication and MainActivity under Robolectric, lets them settle, plays the engine, and ends the app.
package jp.co.mellenex.host;

import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.mellenex.example_browser.MainActivity;
import jp.co.mellenex.example_browser.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    public static final String ANDROID_ID = "0123456789abcdef";

    public MyApplication application;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    // AsyncTasks handed to the pool and not yet done
    private static final AtomicInteger tasks = new AtomicInteger();

    private AppHost() {
    }

    /**
     * Installs the device, then creates, starts and resumes MainActivity and lets it settle. Robolectric
     * has already created MyApplication (the manifest's android:name); its start cleared the engine.
     */
    public static AppHost start() {
        AppHost host = new AppHost();
        host.application = (MyApplication) RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        Settings.Secure.putString(host.application.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // As on a device, unbinding a service does not call onServiceDisconnected.
        shadowOf(host.application).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        host.controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.activity = host.controller.get();
        host.settle();
        return host;
    }

    /** Runs the main looper (GL events included) until no AsyncTask is left running, up to 10 s. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (tasks.get() == 0) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a message from the engine on a channel ("View", "Application"), then settles. */
    public void deliver(String channel, String name, Map<String, String> params) {
        ShadowRPC.deliver(channel, name, params);
        settle();
    }

    /** Pauses, stops and destroys the activity, then terminates the application. */
    public void finish() {
        controller.pause();
        settle();
        controller.stop();
        settle();
        controller.destroy();
        settle();
        application.onTerminate();
        settle();
    }
}
