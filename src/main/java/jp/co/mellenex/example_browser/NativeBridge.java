/*
 * Connects a MainActivity to in-app billing, a game-services client and a shared KeystoreManager,
 * and turns store results into named messages for the script side. The constructor binds the
 * billing service, whose ServiceConnection later fills in or clears billingService, then builds
 * the game client and reuses or creates the KeystoreManager singleton. returnStoreResult sends
 * through mainView, which the constructor leaves unset, so it must be assigned before any store
 * result arrives. Static helpers report the device model and app version, and the instance helpers
 * read and write strings in the activity's default shared preferences.
 */
package jp.co.mellenex.example_browser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ad;
import com.google.android.gms.games.b_2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public final class NativeBridge {
    MainView mainView;
    HttpRequester httpClient;

    MainActivity activity;
    Context context;
    BillingHelper billing = null;
    boolean pending;

    GameServiceManager gameCenter = null;
    KeystoreManager keyHelper = null;

    public NativeBridge(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.httpClient = null;

        // in-app billing init
        this.billing = new BillingHelper();

        if (this.billing.activity != null && this.billing.activity != activity) {
            this.billing.dispose();
        }

        this.billing.activity = activity;

        // These callbacks run after bindService, so billingService stays null until the connection
        // completes and becomes null again on disconnect; code using it has to check for null.
        this.billing.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billing.billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billing.billingService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the bind intent explicit, which Android 5.0 and later require
        // for bindService.
        serviceIntent.setPackage("com.android.vending");
        this.billing.activity.bindService(serviceIntent, this.billing.serviceConnection, Context.BIND_AUTO_CREATE);

        // google game service init
        this.gameCenter = new GameServiceManager();
        this.gameCenter.context = activity;
        this.gameCenter.activity = activity;
        this.gameCenter.client = null;

        this.gameCenter.connect();

        // The builder below reads these two listeners from gameCenter, so they must be assigned
        // first.
        this.gameCenter.connectionCallbacks = new ConnectionCallbacks(this.gameCenter);
        this.gameCenter.connectionFailedListener = new ConnectionFailedListener(this.gameCenter);

        com.google.android.gms.common.api.e.a builder = new com.google.android.gms.common.api.e.a(this.gameCenter.context)
                .a(this.gameCenter.connectionCallbacks).a(this.gameCenter.connectionFailedListener)
                .a(b_2.c);
        Scope scope = b_2.b;
        ad.a(scope, "Scope must not be null");
        builder.b_3.add(scope);
        this.gameCenter.client = builder.b();

        // key helper init
        if( KeystoreManager.instance == null) {
            KeystoreManager.instance = new KeystoreManager(context);
        } else {
            KeystoreManager.instance.context = context;
        }

        this.keyHelper = KeystoreManager.instance;
        this.pending = false;
    }

    /**
     * URL-encodes the model for use in a query string, so a space becomes "+"; any encoding error
     * yields "".
     */
    public static String getDeviceModel() {
        String buf = "";
        try {
            buf = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
        } catch (Exception e) {}

        return buf;
    }

    /**
     * Returns the manifest versionName, or "" when the package info can't be read.
     */
    public static String getAppVersion(Context context) {
        String ret = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try{
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
        }catch(PackageManager.NameNotFoundException e){
            // never
        }
        if(packageInfo != null) {
            ret = packageInfo.versionName;
        }

        return ret;
    }

    public final static class ResponseType {
        public final static int
                buy = 1,
                productList = 2,
                consume = 3,
                restore = 4;
        /**
         * Returns a copy so callers can't change the shared array.
         */
        public static int[] values() {return (int[])valuesArray.clone();}
        private static final int[] valuesArray = new int[]{
                buy, productList, consume, restore
        };
    };

    // Sends the result of a store operation back to the script side
    void returnStoreResult(int type, Integer code, String payload, String signature, String token,
                           ArrayList<BillingHelper.Purchase> restoreInfos) {
        // code is unboxed, so it must not be null; "result" is "true" only for 0, and "state"
        // holds the raw code, e.g. 7 gives result "false", state "7".
        HashMap<String, String> int_params = new HashMap<String, String>();
        // Null strings become "" so the map never holds null and token.getBytes() can't fail.
        if (payload == null) {
            payload = "";
        }
        if (signature == null) {
            signature = "";
        }
        if (token == null) {
            token = "";
        }
        if (code.intValue() == 0) {
            int_params.put("result", "true");
        } else {
            int_params.put("result", "false");
        }
        int_params.put("state", code.toString());

        switch (type) {
            case ResponseType.buy:
                int_params.put("developer_payload", payload);
                int_params.put("signature", signature);
                // The token bytes use the platform default charset before Base64 encoding.
                int_params.put("purchase_token", Base64.encodeToString(token.getBytes(), Base64.DEFAULT));
                mainView.queueMessageWithParams("BuyProductRespond", int_params);
                break;
            case ResponseType.restore: {
                // Builds a JSON array by hand with one object per purchase, inserting values
                // without escaping; a null or empty list gives "[]".
                String json = "[";
                if (restoreInfos != null) {
                    int size = restoreInfos.size();
                    for (int i = 0; i < size; i++) {
                        BillingHelper.Purchase purchase = restoreInfos.get(i);
                        json += "{";
                        json += "\"signature\":";
                        json += "\"" + purchase.signature + "\",";
                        json += "\"purchase_token\":";
                        json += "\"" + Base64.encodeToString(purchase.purchaseToken.getBytes(), Base64.DEFAULT) + "\",";
                        json += "\"developer_payload\":";
                        json += "\"" + purchase.developerPayload + "\"";
                        // Only the last object omits the trailing comma, so two purchases give
                        // "[{...},{...}]".
                        json += (i == size - 1) ? "}" : "},";
                    }
                }
                int_params.put("restore_infos", json + "]");
                mainView.queueMessageWithParams("CheckStoreHistoryRespond", int_params);
                break;
            }
            case ResponseType.consume:
                // Consume replies carry only "result" and "state".
                mainView.queueMessageWithParams("ConsumeProductRespond", int_params);
                break;
            case ResponseType.productList:
                // The product list payload is passed through unchanged.
                int_params.put("product_infos", payload);
                mainView.queueMessageWithParams("GetProductListRespond", int_params);
                break;
            // Unknown types send no message.
            default:
                break;
        }
    }

    final String getSavedString(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.activity);
        // Returns null when the key has never been saved.
        return sp.getString(key, null);
    }

    final void setSavedString(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.activity);
        SharedPreferences.Editor editor = sp.edit();
        // commit() writes synchronously, so the value is stored when this returns.
        editor.putString(key, value).commit();
    }

    final boolean removeSavedString(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key).commit();
        // Returns true whatever commit() reports.
        return true;
    }

    static String getParam(HashMap<String, String> params, String name, String defaultValue) {
        String ret = defaultValue;
        // A key present with a null value returns null rather than the default, since presence is
        // tested with containsKey.
        if(params.containsKey(name)) {
            ret = params.get(name);
        }

        return ret;
    }
}
