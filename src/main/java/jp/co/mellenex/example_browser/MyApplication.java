/*
 * Application subclass that calls android.support.b.a.a on itself while attaching its base
 * context. On create it starts a SmartBeat session with logcat output, sets the default locale to
 * Japanese and sets up the Adjust SDK singleton. Setup copies four values from the singleton into
 * a new config and stores a new handler back in the singleton. It does not store a new handler if
 * one already exists, and the stored handler is null when the config's b is null or this process
 * is not the one named in d. A lifecycle callback then pauses and resumes the handler with each
 * activity, and the application is kept in a static context field.
 */
package jp.co.mellenex.example_browser;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.a$16;
import com.adjust.sdk.a$6;
import com.adjust.sdk.ab;
import com.adjust.sdk.k;
import com.adjust.sdk.l;
import com.smrtbeat.SmartBeat;

import java.util.Locale;

import jp.co.mellenex.fw.BaseApplication;

public class MyApplication extends BaseApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.b.a.a(this);
    }

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Intialize Module
        SmartBeat.initAndStartSession(this,getResources().getString(R.string.sb_id));
        SmartBeat.enableLogCat();
        // Changes the process-wide default locale, so later default-locale formatting and string
        // lookups use Japanese.
        Locale.setDefault(Locale.JAPANESE);
        // Adjust の初期化
        com.adjust.sdk.g configAdjust = new com.adjust.sdk.g(this, "YOUR_ADJUST_APP_TOKEN", "production");
        configAdjust.a(ab.ASSERT, configAdjust.c);
        l adjustInstance = com.adjust.sdk.e.a();
        // An existing handler means setup already ran; it is kept and only k.a().f is called with
        // a notice.
        if (adjustInstance.c != null) {
            k.a().f("Adjust already initialized");
        } else {
            configAdjust.i = adjustInstance.a;
            configAdjust.j = adjustInstance.b;
            configAdjust.t = adjustInstance.d;
            configAdjust.w = adjustInstance.e;
            com.adjust.sdk.a activityHandler;
            // The labelled block lets every early exit leave activityHandler null and still reach
            // the single assignment into the singleton.
            create: {
                if (configAdjust.b == null) {
                    k.a().f("AdjustConfig not initialized correctly");
                    activityHandler = null;
                } else {
                    // When d names a process, the running processes are scanned for this pid. A
                    // name mismatch skips setup, while a pid missing from the list still creates
                    // the handler.
                    if (configAdjust.d != null) {
                        // 指定されたプロセス以外では初期化しない
                        int myPid = android.os.Process.myPid();
                        ActivityManager activityManager =
                                (ActivityManager) configAdjust.a.getSystemService(Context.ACTIVITY_SERVICE);
                        if (activityManager == null) {
                            activityHandler = null;
                            break create;
                        }
                        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                            if (info.pid == myPid) {
                                if (!info.processName.equalsIgnoreCase(configAdjust.d)) {
                                    k.a().c("Skipping initialization in background process (%s)", info.processName);
                                    activityHandler = null;
                                    break create;
                                }
                                break;
                            }
                        }
                    }
                    activityHandler = new com.adjust.sdk.a(configAdjust);
                }
            }
            // Stored even when null, so a skipped setup leaves c null.
            adjustInstance.c = activityHandler;
        }
        // Registered whether or not a handler was created; each callback checks adjustInstance.a()
        // before touching c.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        // Assigned last, so the static context stays null until the rest of onCreate has run.
        appContext = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Only resume and pause are forwarded; the other lifecycle events are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public final void onActivityResumed(Activity activity) {
            // Adjust の再開処理
            l adjustInstance = com.adjust.sdk.e.a();
            // Resume and pause mirror each other: resume sets f.c to false and queues a$6, pause
            // sets it to true and queues a$16, both through the handler's a_4.
            if (adjustInstance.a()) {
                com.adjust.sdk.a activityHandler = adjustInstance.c;
                activityHandler.f.c = false;
                activityHandler.a_4.a(new a$6(activityHandler));
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            // Adjust の一時停止処理
            l adjustInstance = com.adjust.sdk.e.a();
            if (adjustInstance.a()) {
                com.adjust.sdk.a activityHandler = adjustInstance.c;
                activityHandler.f.c = true;
                activityHandler.a_4.a(new a$16(activityHandler));
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
    }

}
