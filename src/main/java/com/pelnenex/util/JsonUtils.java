package com.pelnenex.util;

import org.json.JSONObject;

/**
 * JSON utilities.
 */
public final class JsonUtils {

    /**
     * True when the key is there and not null.
     */
    public static boolean has(JSONObject jsonObject, String key) {
        return jsonObject.has(key) && !jsonObject.isNull(key);
    }
}
