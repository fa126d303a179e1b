/*
 * Handles the positive button of a DialogHelper dialog. It runs the confirm callback when one is
 * set, dismisses the dialog, and then drops every callback and message queued on the helper's
 * handler.
 */
package jp.co.mellenex.example_browser;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final DialogHelper owner;

    ConfirmClickListener(DialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.owner.confirmCallback != null) {
            this.owner.confirmCallback.onConfirm();
        }

        dialog.dismiss();

        if (this.owner.handler != null) {
            this.owner.handler.removeCallbacksAndMessages(null);
        }
    }
}
