/*
 * Answers a device-token request from the web side with a description of the device. onMessage
 * starts an AsyncTask. Its background step asks Google Play services for the advertising id. Its
 * onPostExecute runs back on the main thread, puts OS, model, app version, ANDROID_ID and that id
 * into a map, and queues the map to bridge.mainView as GetDeviceTokenRespond. The only shared
 * state is the NativeBridge given to the constructor, whose context and mainView are read when the
 * task runs.
 */
package jp.co.mellenex.example_browser;

import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.smrtbeat.SmartBeat;

import java.io.IOException;
import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class GetDeviceTokenReceiver implements RPC.Receiver {

    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        // Declared inside onMessage so it can read the bridge field. Each message creates and runs
        // a new task, because an AsyncTask instance can execute only once.
        class FetchAdvertisingIdTask extends AsyncTask<Void, Void, String> {

            private String fetchAdvertisingId() {
                String ret_id = null;
                // Any of the caught exceptions, or a Play services class missing at runtime,
                // leaves ret_id null. onPostExecute then sends a fixed placeholder ad_id instead
                // of failing the reply.
                try {

                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(bridge.context);
                    if (info != null) {
                        ret_id = info.getId();
                    } else {
                        SmartBeat.log("getAdvertisingIdInfo ret null");
                    }
                } catch (IOException | IllegalStateException | com.google.android.gms.common.c
                        | com.google.android.gms.common.d | NoClassDefFoundError e) {}

                return ret_id;
            }

            @Override
            protected String doInBackground(Void... voids) {

                return fetchAdvertisingId();
            }

            @Override
            protected void onPostExecute(String id) {
                HashMap<String, String> responseMap = new HashMap<String, String>();
                // result is set to false on this path, and the device fields are sent alongside
                // it.
                responseMap.put("result", "false");
                responseMap.put("os_name", "android");
                responseMap.put("os_version", Build.VERSION.RELEASE);
                responseMap.put("device_name", "android");
                responseMap.put("model", NativeBridge.getDeviceModel());
                String appVersion = NativeBridge.getAppVersion(bridge.context);
                // An empty app version leaves the app_version key out entirely rather than sending
                // an empty value.
                if(!appVersion.equals("")) {
                    responseMap.put("app_version", appVersion);
                }

                String vendor_uid = Settings.Secure.getString(bridge.context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // An empty ANDROID_ID is sent as 0, so vender_uid is present in every reply.
                if(!vendor_uid.equals("")) {
                    responseMap.put("vender_uid", vendor_uid);
                } else {
                    responseMap.put("vender_uid", "0");
                }

                if (id != null) {
                    responseMap.put("ad_id", id);
                } else {
                    responseMap.put("ad_id", "00000000-0000-0000-0000-000000000000");
                }
                bridge.mainView.queueMessageWithParams("GetDeviceTokenRespond", responseMap);
            }
        }
        FetchAdvertisingIdTask id_task = new FetchAdvertisingIdTask();
        id_task.execute();
    }

    GetDeviceTokenReceiver(NativeBridge bridge) {
        this.bridge = bridge;
    }
};
