// Stand-in for the push SDK: the base of its JSON models.
package com.b.d;

import org.json.JSONObject;

public abstract class f {
    public abstract void a(JSONObject jsonObject);
}
