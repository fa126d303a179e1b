package com.pelnenex.message.model;

import org.json.JSONObject;

/**
 * Payload: the message's JSON as it is given.
 */
public class Payload {

    public JSONObject json;

    public static Payload fromJson(JSONObject jsonObject) {
        Payload payload = new Payload();
        payload.json = jsonObject;
        return payload;
    }
}
