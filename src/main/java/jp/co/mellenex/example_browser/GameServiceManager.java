/*
 * Shared state and static helpers for the game-service sign-in flow. The connection listeners read
 * and write its activity, context, client and three sign-in flags. They store an auto-login
 * boolean through setAutoLogin and hand failed results to resolveConnectionResult. That helper
 * either launches the result's resolution intent for a result or shows an error dialog.
 * showErrorDialog maps three numeric codes to message dialogs, and connect calls g() on the client
 * once one is assigned.
 */
package jp.co.mellenex.example_browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;

public final class GameServiceManager {

	/**
	 * ログTAG
	 */
	private static String TAG = "GameServiceManager";

	/**
	 * Used for preference writes, launching resolution intents and showing dialogs; both listeners
	 * skip the preference write while it is null.
	 */
	Activity activity;

	/**
	 * The failure listener reads the dialog title and fallback error message from this context.
	 */
	Context context;

	/**
	 * GoogleApiClientを保持
	 */
	com.google.android.gms.common.api.e client;

	/**
	 * Connection Callbacks
	 */
	com.google.android.gms.common.api.e.b connectionCallbacks;

	/**
	 * Connection Failed Listener
	 */
	com.google.android.gms.common.api.e.c connectionFailedListener;

	/**
	 * コネクション確立中フラグ
	 */
	boolean resolvingError = false;

	/**
	 * 自動サインインを許可するフラグ
	 */
	boolean autoSignInAllowed = true;

	/**
	 * サインインを実行中
	 */
	boolean signInClicked = false;

	/**
	 * サインインのために、AccountSelectorのActivityを開くときのコールバックで利用するリクエストコード
	 */
	static int requestCodeSignIn = 9001;

	static int errorRequestCode = 123;

	/**
	 * Show error dialog to let the user know the sign-in failed
	 * @param activity アクティビティ
	 * @param errorCode エラーコード
	 */
	static void showErrorDialog(Activity activity, int errorCode) {
		// A null activity shows nothing, and any code other than 10004, 10002 or 10003 leaves
		// dialog null, so nothing is shown either.
		if (activity != null) {
			Dialog dialog = null;
			switch (errorCode) {
				case 10004:
					// Developer error: the app is not configured correctly
					dialog = createErrorDialog(activity, activity.getString(R.string.app_misconfigured));
					break;
				case 10002:
					// The sign in attempt didn't succeed with a resolvable error.
					dialog = createErrorDialog(activity, activity.getString(R.string.sign_in_failed));
					break;
				case 10003:
					// The license check failed.
					dialog = createErrorDialog(activity, activity.getString(R.string.license_failed));
					break;
				default:
					break;
			}
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	private static Dialog createErrorDialog(Activity activity, String message) {
		return new AlertDialog.Builder(activity)
				.setMessage(message)
				.setTitle(activity.getString(R.string.game_service))
				.setNeutralButton(android.R.string.ok, null).create();
	}

	/**
	 * Key-Value型ローカルストレージに、自動ログインを行うかを保持
	 */
	static synchronized void setAutoLogin(Context context, String key, boolean value) {
		// The key names both the preferences file and the boolean entry inside it. commit writes
		// synchronously, and the class-level lock keeps this from interleaving with isAutoLogin.
		SharedPreferences s = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Key-Value型ローカルストレージから、自動ログインを行うかを取得
	 */
	static synchronized boolean isAutoLogin(Context context, String key) {
		SharedPreferences s = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		// Defaults to true, so auto-login stays on until the failure listener stores false.
		return s.getBoolean(key, true);
	}

	/**
	 * GoogleApiClient の接続失敗結果を解決する
	 * @param activity activity
	 * @param result GoogleApiClient connect failure result
	 */
	static boolean resolveConnectionResult(Activity activity, com.google.android.gms.common.api.e client, ConnectionResult result,
										   int requestCode, String title, String errorMessage) {
		boolean resolutionStarted = false;
		// When result.a() is true, the intent sender from result.c is launched with requestCode. A
		// SendIntentException instead calls client.e() and leaves the return value false.
		if (result.a()) {
			try {
				if (result.a()) {
					activity.startIntentSenderForResult(result.c.getIntentSender(), requestCode, null, 0, 0, 0);
				}
				resolutionStarted = true;
			} catch (IntentSender.SendIntentException e) {
				client.e();
			}
		} else {
			// Google Play Game Service で修正不可能なエラーのため、エラーダイアログを表示
			int code = result.b;
			Dialog dialog;
			// For other results the helper is asked for a dialog for the numeric code. If it
			// returns null, a plain dialog with the given title and message is shown; false is
			// returned either way.
			dialog = com.google.android.gms.common.b.a().a(activity, code, requestCode, (DialogInterface.OnCancelListener) null);
			if (dialog != null) {
				dialog.show();
			} else {
				dialog = new AlertDialog.Builder(activity)
						.setMessage(errorMessage)
						.setTitle(title)
						.setNeutralButton(android.R.string.ok, null).create();
				dialog.show();
			}
		}
		return resolutionStarted;
	}

	public final void connect() {
		// Does nothing while no client has been assigned.
		if (client != null) {
			client.g();
		}
	}
}
