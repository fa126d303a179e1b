// Stand-in for the services: thrown when they are not available but could be made so.
package com.google.android.gms.common;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
