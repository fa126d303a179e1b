// Stand-in for the push SDK's core: a helper it lists at start, on the application context.
package com.b.b;

import android.content.Context;

public class c extends a {
    public final Context context;

    public c(Context context) {
        this.context = context;
    }
}
