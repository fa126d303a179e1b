// Stand-in for the push SDK's JSON helper.
package com.b.e;

import org.json.JSONObject;

public final class f {
    private f() {}

    /** Whether the key is there and not JSON null. */
    public static boolean a(JSONObject jsonObject, String key) {
        return jsonObject.has(key) && !jsonObject.isNull(key);
    }
}
