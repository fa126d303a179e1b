/*
 * Starts a RestoreTask and forwards the purchases the store holds, or a cancellation, to
 * bridge.returnStoreResult with ResponseType.restore; the request's parameters are not read.
 */
package jp.co.mellenex.example_browser;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class CheckStoreHistoryReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {

        BillingHelper.CancelListener billing_cancel_listener = new BillingHelper.CancelListener() {
            @Override
            public void onCancel() {
                // Task cancellation, rather than a store answer, gives RESULT_CANCELLED with the
                // text "cancelled.".
                bridge.returnStoreResult(NativeBridge.ResponseType.restore, BillingHelper.RESULT_CANCELLED, "cancelled.", "", "", null);
            }
        };

        BillingHelper.RestoreListener billing_restore_listener = new BillingHelper.RestoreListener() {
            @Override
            public void onRestore(Integer response_code, ArrayList<BillingHelper.Purchase> restore_infos)
            {
                // The list is null on any nonzero code; the text fields stay empty because each
                // Purchase carries its own data.
                bridge.returnStoreResult(NativeBridge.ResponseType.restore, response_code, "", "", "", restore_infos);
            }
        };

        // RestoreTask is static and built with plain new; it takes the billing service from the
        // activity's hub when constructed.
        BillingHelper.RestoreTask restore_task = new BillingHelper.RestoreTask(bridge.billing.activity, bridge.billing.publicKey, billing_restore_listener, billing_cancel_listener);
        restore_task.execute();
    };

    CheckStoreHistoryReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    };
};
