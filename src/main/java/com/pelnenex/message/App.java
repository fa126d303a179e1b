/*
 * A process-wide singleton, created when the class loads, that holds one shared BitmapMemoryCache.
 */
package com.pelnenex.message;

/**
 * App.
 */
public final class App {

    private static final App instance = new App();

    public final BitmapMemoryCache cache = new BitmapMemoryCache();

    public static App getInstance() {
        return instance;
    }
}
