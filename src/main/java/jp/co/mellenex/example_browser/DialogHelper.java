/*
 * Holds the state that the dialog click listeners read: optional confirm and cancel callbacks, the
 * dialog and its builder, a message, and a handler whose queued work they clear.
 */
package jp.co.mellenex.example_browser;

import android.app.AlertDialog;
import android.os.Handler;

public final class DialogHelper {
    DialogHelper.CancelCallback cancelCallback;
    AlertDialog.Builder builder;
    DialogHelper.ConfirmCallback confirmCallback;
    AlertDialog dialog;
    Handler handler;
    CharSequence message;

    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface CancelCallback {
        void onCancel();
    }
}
