/*
 * Handles a plain close button on a DialogHelper dialog. It dismisses the dialog without running
 * either callback, then removes everything queued on the helper's handler if one is set.
 */
package jp.co.mellenex.example_browser;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final DialogHelper owner;

    DismissClickListener(DialogHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (this.owner.handler != null) {
            this.owner.handler.removeCallbacksAndMessages(null);
        }
    }
}
