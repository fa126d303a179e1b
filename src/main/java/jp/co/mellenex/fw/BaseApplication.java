/*
 * Loads the native libraries when the class is first used, then at process start routes logging to
 * a sink, hands the asset manager to native code and opens an RPC channel named "Application",
 * over which it sends initialization and bundle-check messages built as string maps. sendMessage
 * and sendMessageWithParams silently drop messages while the channel is null, which is before
 * onCreate builds it and after onTerminate clears it.
 */
package jp.co.mellenex.fw;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;

public class BaseApplication extends Application {

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("app");
    }

    private com.app.log.core.impl.LogSink logger = new com.app.log.core.impl.LogSink();
    private RPC rpc = null;

    public final void sendMessage(String msg) {
        if(rpc != null) {
            rpc.SendMessage(msg);
        }
    }

    public final void sendMessageWithParams(String msg, HashMap<String, String> params) {
        if(rpc != null) {
            rpc.SendMessage(msg, params);
        }
    }

    @Override
    public void onCreate() {
        // The sink is installed before the first log call, so the onCreate entry already goes
        // through it.
        com.app.log.core.impl.Logger.sink = logger;
        com.app.log.core.impl.Logger.log(Log.INFO, "BaseApplication", "onCreate");

        super.onCreate();
        Native.SetAssetManager(this.getAssets());
        // The channel exists only from here on, so the two messages below are the first ones that
        // get through.
        rpc = new RPC("Application");
        {
            HashMap params = new HashMap<String, String>();
            params.put("bundle", ".");
            params.put("documents", this.getFilesDir().getAbsolutePath());
            params.put("caches", this.getCacheDir().getAbsolutePath());
            params.put("root", this.getCacheDir().getAbsolutePath());
            // Both download folders sit under the files directory, e.g. <files>/dl and
            // <files>/dl_old.
            params.put("dl", this.getFilesDir().getAbsolutePath() + "/dl");
            params.put("dl_old", this.getFilesDir().getAbsolutePath() + "/dl_old");
            params.put("uuid", "test-test");
            sendMessageWithParams("InitializeApplication", params);
        }
        {
            HashMap params = new HashMap<String, String>();
            params.put("src", "data.zip");
            params.put("dest", "[cache]");
            params.put("force_unpack", "true");
            sendMessageWithParams("CheckBundleData", params);
        }
    }

    @Override
    public void onLowMemory() {
        com.app.log.core.impl.Logger.log(Log.INFO, "BaseApplication", "onLowMemory");
        super.onLowMemory();
    }
    
    @Override
    public void onTerminate() {
        com.app.log.core.impl.Logger.log(Log.INFO, "BaseApplication", "onTerminate");
        sendMessage("FinalizeApplication");
        rpc = null;
        // Cleared only after the last log call above.
        logger.delegate = null;
        super.onTerminate();
    }
};
