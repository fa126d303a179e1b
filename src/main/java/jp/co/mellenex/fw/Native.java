/*
 * Declares a native static entry point that receives an AssetManager.
 */
package jp.co.mellenex.fw;

import android.content.res.AssetManager;

public class Native {
    public static String TAG = "Native";

    public native static void SetAssetManager(AssetManager manager);
}
