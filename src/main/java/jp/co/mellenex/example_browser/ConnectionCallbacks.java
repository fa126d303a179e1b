/*
 * Connection callback that works on a GameServiceManager: when the Bundle variant of a fires and
 * an activity is attached, it stores auto-login as true under the pgs_key preference, and when the
 * int variant fires it calls e() on the manager's client.
 */
package jp.co.mellenex.example_browser;

import android.os.Bundle;


/**
 * Connection Callbacks
 *
 */
final class ConnectionCallbacks implements com.google.android.gms.common.api.e.b {

    /**
     * マネージャー
     */
    final GameServiceManager manager;

    /**
     * コンストラクタ
     *
     * @param manager マネージャー
     */
    ConnectionCallbacks(GameServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(Bundle connectionHint) {
        // Both the preferences context and the key string come from the activity, so with none
        // attached the stored flag stays as it was.
        if (manager.activity != null) {
            GameServiceManager.setAutoLogin(manager.activity, manager.activity.getString(R.string.pgs_key), true);
        }
    }

    @Override
    public final void a(int i) {
        // The connection has been interrupted.
        manager.client.e();
    }
}
