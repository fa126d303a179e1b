/*
 * Handles the negative button of a dialog built on a DialogHelper. It runs the helper's cancel
 * callback when one is set, cancels and dismisses the dialog, and then clears all work queued on
 * the helper's handler.
 */
package jp.co.mellenex.example_browser;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final DialogHelper owner;

    CancelClickListener(DialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.owner.cancelCallback != null) {
            this.owner.cancelCallback.onCancel();
        }

        dialog.cancel();
        dialog.dismiss();

        if (this.owner.handler != null) {
            this.owner.handler.removeCallbacksAndMessages(null);
        }
    }
}
