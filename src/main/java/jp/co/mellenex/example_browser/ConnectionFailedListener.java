/*
 * Handles a failed connection result for a GameServiceManager. It first stores auto-login as
 * false. Then, only when no resolution is already running and either a sign-in was clicked or auto
 * sign-in is still allowed, it passes the result to GameServiceManager.resolveConnectionResult
 * with the sign-in request code and dialog strings from the manager's context.
 */
package jp.co.mellenex.example_browser;

import com.google.android.gms.common.ConnectionResult;

/**
 * Connection Failed Listener
 *
 */
final class ConnectionFailedListener implements com.google.android.gms.common.api.e.c {

    /**
     * マネージャー
     */
    final GameServiceManager manager;

    /**
     * コンストラクタ
     *
     * @param manager マネージャー
     */
    ConnectionFailedListener(GameServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(ConnectionResult result) {
        if (manager.activity != null) {
            GameServiceManager.setAutoLogin(manager.activity, manager.activity.getString(R.string.pgs_key), false);
        }
        // Both flags are cleared and resolvingError is raised before the attempt. Further failures
        // skip this branch until resolvingError is false again and one of the flags is true.
        if (!manager.resolvingError) {
            if (manager.signInClicked ||
                    manager.autoSignInAllowed) {
                manager.autoSignInAllowed = false;
                manager.signInClicked = false;
                manager.resolvingError = true;
                if (!GameServiceManager.resolveConnectionResult(
                        manager.activity,
                        manager.client,
                        result,
                        GameServiceManager.requestCodeSignIn,
                        manager.context.getString(R.string.game_service),
                        manager.context.getString(R.string.signin_other_error))) {
                    // resolveConnectionResult returns false when no resolution activity was
                    // launched: a dialog was shown instead, or sending the intent failed. The
                    // guard is lowered so a later failure can try again.
                    manager.resolvingError = false;
                }
            }
        }
    }
}
