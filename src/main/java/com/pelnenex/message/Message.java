/*
 * Holds a message's uuid and payload, built either directly or from a JSON object whose "uuid" and
 * "message" keys fill those fields. The parcel creator reads one JSON string and passes it through
 * that JSON constructor.
 */
package com.pelnenex.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenex.JsonParseException;
import com.pelnenex.message.model.Payload;
import com.pelnenex.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message.
 */
public final class Message {

    String uuid;
    Payload payload;

    public Message() {
    }

    public Message(String uuid, Payload payload) {
        this.uuid = uuid;
        this.payload = payload;
    }

    public Message(JSONObject jsonObject) {
        // An absent key leaves its field null, and a JSONException keeps whatever was read before
        // it rather than failing.
        try {
            if (JsonUtils.has(jsonObject, "uuid")) {
                uuid = jsonObject.getString("uuid");
            }

            if (JsonUtils.has(jsonObject, "message")) {
                payload = Payload.fromJson(jsonObject.getJSONObject("message"));
            }
        }
        catch (JSONException ignored) {
        }
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public final Message createFromParcel(Parcel source) {
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(source.readString());
            }
            catch (JSONException e) {
                // Malformed parcel text is rethrown as JsonParseException, whereas errors inside a
                // well-formed object are swallowed by the constructor.
                throw new JsonParseException("Failed to parse JSON. " + e.getMessage(), e);
            }

            return new Message(jsonObject);
        }

        @Override
        public final Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
