// Stand-in for the advertising-id service: an id made on this device for this app (a random UUID
// kept in the app's preferences), with no service or network behind it. Logs with tag
// "AdvertisingId".
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.c;
import com.google.android.gms.common.d;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {}

    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException, c, d {
        SharedPreferences preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).commit();
        }
        Log.i("AdvertisingId", "id: " + id);
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
