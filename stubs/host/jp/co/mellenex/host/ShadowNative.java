// Stands in for the native side of jp.co.mellenex.fw.Native: the engine takes the app's assets when
// a new app starts, so the engine's state starts afresh there.
package jp.co.mellenex.host;

import android.content.res.AssetManager;

import jp.co.mellenex.fw.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Native.class)
public class ShadowNative {

    public static AssetManager assetManager;

    @Implementation
    protected static void SetAssetManager(AssetManager manager) {
        ShadowRPC.clear();
        assetManager = manager;
    }
}
