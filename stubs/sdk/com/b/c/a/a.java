// Stand-in for the push SDK's analytics: the base of the helpers it lists at start (none of their
// members is called).
package com.b.c.a;

import android.content.Context;

public abstract class a {
    public final Context context;

    protected a(Context context) {
        this.context = context;
    }
}
