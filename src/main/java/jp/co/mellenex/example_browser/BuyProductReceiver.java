/*
 * Handles a buy request: an empty product_id is answered at once with RESULT_BAD_PARAM. Otherwise
 * the payload, buy listener and product id are stored on the shared BillingHelper and a
 * PurchaseTask is started. Every outcome, cancellation included, returns through
 * bridge.returnStoreResult with ResponseType.buy.
 */
package jp.co.mellenex.example_browser;

import android.util.Base64;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class BuyProductReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        String product_id = NativeBridge.getParam( parameters, "product_id", "");
        String save_data = NativeBridge.getParam( parameters, "save_value", "");

        if( product_id.equals("")) {
            bridge.returnStoreResult(NativeBridge.ResponseType.buy, BillingHelper.RESULT_BAD_PARAM, "", "", "", null);
        } else {
            BillingHelper.CancelListener billing_cancel_listener = new BillingHelper.CancelListener() {
                @Override
                public void onCancel() {
                    // Used only when the PurchaseTask itself is cancelled, which is distinct from
                    // the user leaving the buy screen.
                    bridge.returnStoreResult(NativeBridge.ResponseType.buy, BillingHelper.RESULT_CANCELLED, "cancelled.", "", "", null);
                }
            };

            BillingHelper.BuyListener billing_buy_listener = new BillingHelper.BuyListener() {
                @Override
                public void onPurchase(Integer responseCode, BillingHelper.Purchase purchaseData) {
                    if (purchaseData != null) {
                        // purchaseToken holds the whole signed purchase JSON, sent both
                        // base64-encoded (the form ConsumeProductReceiver takes back as
                        // purchase_token) and raw, with the signature between them.
                        bridge.returnStoreResult(NativeBridge.ResponseType.buy, responseCode, Base64.encodeToString(purchaseData.purchaseToken.getBytes(), Base64.DEFAULT), purchaseData.signature, purchaseData.purchaseToken, null);
                    } else {
                        // Any failure before or from the buy screen reports only its code, with
                        // empty text fields.
                        bridge.returnStoreResult(NativeBridge.ResponseType.buy, responseCode, "", "", "", null);
                    }
                }
            };

            if(save_data != null) {
               // The caller's save_value becomes the payload stored on the helper and sent with
               // the buy request.
               bridge.billing.payload = save_data;
            } else {
                bridge.billing.payload = BillingHelper.generatePayload();
            }

            // These helper fields are set before the task starts, while PurchaseTask takes its
            // activity, product and payload from its constructor arguments.
            bridge.billing.buyListener = billing_buy_listener;
            bridge.billing.productId = product_id;
            // As an inner class of BillingHelper, the task is created through bridge.billing and
            // reads that helper's billingService when it runs.
            BillingHelper.PurchaseTask purchaseTask = bridge.billing.new PurchaseTask(
                    bridge.billing.activity, bridge.billing.publicKey,
                    product_id, bridge.billing.payload,
                    billing_buy_listener,
                    billing_cancel_listener);
            purchaseTask.execute();
        }
    };

    BuyProductReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
