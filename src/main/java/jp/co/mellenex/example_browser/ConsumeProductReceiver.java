/*
 * Consumes a purchase whose base64-encoded purchase JSON arrives in purchase_token. It decodes
 * that JSON, reads the store token from its purchaseToken field, and runs a ConsumeTask on the
 * shared BillingHelper. Parse and parameter failures, the store's code and cancellation all return
 * through bridge.returnStoreResult with ResponseType.consume.
 */
package jp.co.mellenex.example_browser;

import android.util.Base64;

import java.util.HashMap;

import jp.co.mellenex.fw.RPC;

import org.json.JSONException;
import org.json.JSONObject;

final class ConsumeProductReceiver implements RPC.Receiver {
    NativeBridge bridge;

    @Override
    final public void onMessage(HashMap<String, String> parameters)
    {
        String token = NativeBridge.getParam( parameters, "purchase_token", "");
        // Expects the base64 purchase JSON that BuyProductReceiver returns; an absent
        // purchase_token decodes to an empty string, which then fails the JSON parse below.
        String purchase_data = new String(Base64.decode(token, Base64.DEFAULT));
        JSONObject jsonObj;
        try
        {
            jsonObj = new JSONObject(purchase_data);
        } catch (JSONException e)
        {
            // Text that is not JSON is answered with RESULT_PARSE_ERROR (-3).
            bridge.returnStoreResult(NativeBridge.ResponseType.consume, BillingHelper.RESULT_PARSE_ERROR, "", "", "", null);
            return;
        }
        String consume_token;
        try
        {
            // consumePurchase needs the store's token inside the purchase JSON, not the whole
            // JSON.
            consume_token = jsonObj.getString("purchaseToken");
        } catch (JSONException e)
        {
            return;
        }
        if( consume_token == null ) {
            bridge.returnStoreResult(NativeBridge.ResponseType.consume, BillingHelper.RESULT_PARSE_ERROR, "", "", "", null);
        }
        if (consume_token.equals("")) {
            // An empty purchaseToken value is answered with RESULT_BAD_PARAM (-6), and no consume
            // call is made.
            bridge.returnStoreResult(NativeBridge.ResponseType.consume, BillingHelper.RESULT_BAD_PARAM, "", "", "", null);
        }
        else
        {
            BillingHelper.CancelListener billing_cancel_listener = new BillingHelper.CancelListener() {
                @Override
                public void onCancel() {
                    bridge.returnStoreResult(NativeBridge.ResponseType.consume, BillingHelper.RESULT_CANCELLED, "cancelled.", "", "", null);
                }
            };


            BillingHelper.StringListener billing_consume_listener = new BillingHelper.StringListener() {
                @Override
                public void onResult(Integer responseCode, String information) {

                    // The text is the same for every code; only responseCode tells success (0)
                    // from failure.
                    bridge.returnStoreResult(NativeBridge.ResponseType.consume, responseCode, "consume product finished", "", "", null);

                }
            };

            // The package name comes from the helper's activity, which dispose() clears, so the
            // helper must still hold one.
            BillingHelper.ConsumeTask task = bridge.billing.new ConsumeTask(bridge.billing.activity.getPackageName(),
                    bridge.billing.publicKey, consume_token,
                    billing_consume_listener, billing_cancel_listener);
            task.execute();
        }
    };

    ConsumeProductReceiver(NativeBridge bridge)
    {
        this.bridge = bridge;
    }
};
