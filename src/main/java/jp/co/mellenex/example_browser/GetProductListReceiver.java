/*
 * Starts a store product-details lookup for the product_ids parameter. The outcome is reported
 * through bridge.returnStoreResult with ResponseType.productList. One listener covers completion
 * and another covers cancellation. The task fills a new map that is stored on
 * bridge.billing.productDetails.
 */
package jp.co.mellenex.example_browser;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

final class GetProductListReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters) {
        String product_ids = NativeBridge.getParam( parameters, "product_ids", "");

        BillingHelper.CancelListener billing_cancel_listener = new BillingHelper.CancelListener() {
            @Override
            public void onCancel() {
                // Cancellation reports RESULT_CANCELLED, with empty strings and null in place of
                // any product data.
                bridge.returnStoreResult(NativeBridge.ResponseType.productList, BillingHelper.RESULT_CANCELLED, "", "", "", null);
            }
        };

        BillingHelper.StringListener billing_product_listener = new BillingHelper.StringListener() {
            @Override
            public void onResult(Integer responseCode, String information) {
                bridge.returnStoreResult(NativeBridge.ResponseType.productList, responseCode, information, "", "", null);
            }
        };

        // Replacing the map before the task starts discards details from any earlier lookup. The
        // task receives this same map instance to fill.
        bridge.billing.productDetails = new HashMap<>();

        BillingHelper.ProductDetailsTask task = bridge.billing.new ProductDetailsTask(
                bridge.billing.activity, bridge.billing.publicKey, product_ids,
                billing_product_listener, billing_cancel_listener, bridge.billing.productDetails);
        task.execute();
    };

    GetProductListReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
