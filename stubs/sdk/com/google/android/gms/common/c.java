// Stand-in for the services: thrown when they are not available.
package com.google.android.gms.common;

public class c extends Exception {
    public c(String message) {
        super(message);
    }
}
