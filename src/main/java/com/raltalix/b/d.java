/*
 * Reads a goal log record from a JSON object into its fields: goalId into a, clientId into b,
 * timestamp into c and value into d. Each key is read only when the com.b.e.f.a guard for that key
 * returns true, so a skipped key leaves its field unchanged.
 */
package com.raltalix.b;

import com.b.d.f;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for goal log.
 */
public final class d extends f {

	/**
	 * Goal type.
	 */
	public enum a {
		custom, message
	}

	public int a;
	private String b;
	private long c;
	private String d;

	public d() {}

	public d(JSONObject jsonObject) {
		this();

		a(jsonObject);
	}

	@Override
	public final void a(JSONObject jsonObject) {
		// A null object is ignored and leaves every field as it was.
		if (jsonObject != null) {
			try {
				if (com.b.e.f.a(jsonObject, "goalId")) {
					a = jsonObject.getInt("goalId");
				}

				if (com.b.e.f.a(jsonObject, "clientId")) {
					b = jsonObject.getString("clientId");
				}

				if (com.b.e.f.a(jsonObject, "timestamp")) {
					c = jsonObject.getLong("timestamp");
				}

				if (com.b.e.f.a(jsonObject, "value")) {
					d = jsonObject.getString("value");
				}

			} catch (JSONException e) {
				// A JSONException, such as a non-numeric goalId, becomes an
				// IllegalArgumentException without its cause. Fields already read earlier in the
				// same call keep their new values.
				throw new IllegalArgumentException("Failed to parse JSON.");
			}
		}
	}

}
