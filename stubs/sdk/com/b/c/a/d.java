// Stand-in for the push SDK's analytics: a helper it lists at start.
package com.b.c.a;

import android.content.Context;

public class d extends a {
    public d(Context context) {
        super(context);
    }
}
