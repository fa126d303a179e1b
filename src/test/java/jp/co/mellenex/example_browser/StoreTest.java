/*
 * Exercises the app's in-app store flow under Robolectric, optionally with FakeBilling bound in
 * place of the "com.android.vending" billing service. Each test starts the app through AppHost,
 * delivers store requests on the "View" channel and reads the answers back from the ShadowRPC
 * message log. ask and buyResult count the log's answers before and after a request to pick out
 * the new one. Without a bound service every request answers "false". With the fake, a purchase
 * goes through the activity's result callback, then consumption and history restore follow. The
 * last test maps each kind of purchase result to the result and state it produces.
 */
package jp.co.mellenex.example_browser;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.adjust.sdk.h;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.mellenex.host.AppHost;
import jp.co.mellenex.host.ShadowRPC;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static jp.co.mellenex.example_browser.ServicesTest.p;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Purchase JSON used as the store's answer: its developerPayload "sv" matches the save_value
     * the buy requests send, and its purchaseToken "tok" is the value consumption must hand to the
     * service.
     */
    static final String PURCHASE =
            "{\"developerPayload\":\"sv\",\"purchaseToken\":\"tok\",\"purchaseState\":0,\"productId\":\"p1\"}";

    /**
     * data and signatures are parallel lists returned as-is by getPurchases; both start empty, so
     * history is empty until a test fills them.
     */
    static class FakeBilling extends IInAppBillingService.Stub {
        String consumed;
        final ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();

        /**
         * One details entry per requested id, in request order, each with price_amount_micros
         * 120000000; asking for "p1, p2" yields two entries with p2 second.
         */
        public Bundle getSkuDetails(int v, String pkg, String type, Bundle query) {
            ArrayList<String> list = new ArrayList<>();
            for (String id : query.getStringArrayList("ITEM_ID_LIST"))
                list.add("{\"productId\":\"" + id + "\",\"price_amount_micros\":120000000}");
            Bundle b = new Bundle();
            b.putStringArrayList("DETAILS_LIST", list);
            return b;
        }

        /**
         * The PendingIntent wraps an empty Intent; the tests never launch it and instead call
         * onActivityResult directly with the outcome.
         */
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            Bundle b = new Bundle();
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public Bundle getPurchases(int v, String pkg, String type, String token) {
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        /**
         * Records only the last token and reports 0 for any token.
         */
        public int consumePurchase(int v, String pkg, String token) {
            consumed = token;
            return 0;
        }
    }

    /**
     * The fake is registered before AppHost.start, so any bindService to this component during
     * startup receives this binder.
     */
    static AppHost startWithStore(FakeBilling fake) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), fake);
        return AppHost.start();
    }

    // Delivers the request and returns its only new answer.
    static Map<String, String> ask(AppHost host, String name, Map<String, String> params) {
        // String.replace changes every occurrence, so "GetProductListRequest" is answered by
        // "GetProductListRespond".
        String respond = name.replace("Request", "Respond");
        // The log is not cleared between calls, so the answer is found by position: the first
        // entry appended after the count taken here.
        int before = all(respond).size();
        host.deliver("View", name, params);
        List<Map<String, String>> after = all(respond);
        // Exactly one new answer is required; the request name is the assertion message when that
        // fails.
        assertEquals(name, before + 1, after.size());
        return after.get(before);
    }

    /**
     * Matches by name only, across all channels, in log order.
     */
    static List<Map<String, String>> all(String name) {
        List<Map<String, String>> r = new ArrayList<>();
        for (ShadowRPC.Message m : ShadowRPC.messages()) if (m.name.equals(name)) r.add(m.params);
        return r;
    }

    static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    static String unb64(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT));
    }

    @Test
    public void noStoreAnswersUnpaid() {
        AppHost host = AppHost.start();
        Map<String, String> r = ask(host, "GetProductListRequest", p("product_ids", "p1"));
        assertEquals("false", r.get("result"));
        assertEquals("3", r.get("state"));
        assertEquals("false", ask(host, "BuyProductRequest", p("product_id", "p1", "save_value", "sv")).get("result"));
        // Leaving out product_id gives state -6.
        assertEquals("-6", ask(host, "BuyProductRequest", p("save_value", "sv")).get("state"));
        assertEquals("false", ask(host, "ConsumeProductRequest", p("purchase_token", b64(PURCHASE))).get("result"));
        // "{bad" is not valid JSON and gives -3, while parseable JSON with an empty purchaseToken
        // gives -6.
        assertEquals("-3", ask(host, "ConsumeProductRequest", p("purchase_token", b64("{bad"))).get("state"));
        assertEquals("-6", ask(host, "ConsumeProductRequest",
                p("purchase_token", b64("{\"purchaseToken\":\"\"}"))).get("state"));
        r = ask(host, "CheckStoreHistoryRequest", p());
        assertEquals("false", r.get("result"));
        assertEquals("[]", r.get("restore_infos"));
    }

    @Test
    public void purchaseThroughStore() throws Exception {
        FakeBilling fake = new FakeBilling();
        AppHost host = startWithStore(fake);
        Map<String, String> r = ask(host, "GetProductListRequest", p("product_ids", "p1, p2"));
        assertEquals("true", r.get("result"));
        JSONArray infos = new JSONArray(r.get("product_infos"));
        assertEquals(2, infos.length());
        assertEquals("p2", infos.getJSONObject(1).getString("productId"));

        // deliver is used instead of ask because the answer only arrives after onActivityResult
        // below.
        host.deliver("View", "BuyProductRequest", p("product_id", "p1", "save_value", "sv"));
        // The buy intent is started for result with request code 1001, the same code fed back to
        // onActivityResult.
        assertEquals(1001, shadowOf(host.activity).getLastIntentSenderRequest().requestCode);
        List<h> events = com.adjust.sdk.e.a().c.events;
        // Size before the purchase result, so exactly one added entry can be checked.
        int tracked = events.size();
        host.activity.onActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        // settle lets the result's asynchronous work finish before the log is read.
        host.settle();
        r = all("BuyProductRespond").get(0);
        assertEquals("true", r.get("result"));
        assertEquals("sig", r.get("signature"));
        // purchase_token is base64 of the exact purchase JSON. Passing it back unchanged to
        // ConsumeProductRequest makes the fake receive the inner purchaseToken "tok".
        assertEquals(PURCHASE, unb64(r.get("purchase_token")));
        assertEquals(tracked + 1, events.size());
        // 120.0 equals the fake's 120000000 price_amount_micros divided by 1,000,000.
        assertEquals(120.0, events.get(tracked).b, 0);
        assertEquals("JPY", events.get(tracked).c);

        assertEquals("true", ask(host, "ConsumeProductRequest", p("purchase_token", r.get("purchase_token"))).get("result"));
        assertEquals("tok", fake.consumed);

        // From here getPurchases returns one purchase with signature "sig". restore_infos then
        // holds one entry carrying that signature, the purchase's developerPayload and the base64
        // purchase JSON.
        fake.data.add(PURCHASE);
        fake.signatures.add("sig");
        r = ask(host, "CheckStoreHistoryRequest", p());
        assertEquals("true", r.get("result"));
        JSONArray restored = new JSONArray(r.get("restore_infos"));
        assertEquals(1, restored.length());
        JSONObject one = restored.getJSONObject(0);
        assertEquals("sig", one.getString("signature"));
        assertEquals("sv", one.getString("developer_payload"));
        assertEquals(PURCHASE, unb64(one.getString("purchase_token")));
    }

    /**
     * Returns the new answer's result followed by its state, e.g. "false" + "-1" gives "false-1".
     * The count is taken after the request is delivered, so only answers caused by the result are
     * counted.
     */
    static String buyResult(AppHost host, int resultCode, Intent data) {
        host.deliver("View", "BuyProductRequest", p("product_id", "p1", "save_value", "sv"));
        int before = all("BuyProductRespond").size();
        host.activity.onActivityResult(1001, resultCode, data);
        host.settle();
        List<Map<String, String>> after = all("BuyProductRespond");
        assertEquals(before + 1, after.size());
        return after.get(before).get("result") + after.get(before).get("state");
    }

    @Test
    public void purchaseResultBranches() {
        AppHost host = startWithStore(new FakeBilling());
        int cancel = Activity.RESULT_CANCELED, ok = Activity.RESULT_OK;
        // Canceled results: RESPONSE_CODE 1 yields state -1, while 7 is reported as state 7.
        assertEquals("false-1", buyResult(host, cancel, new Intent().putExtra("RESPONSE_CODE", 1)));
        assertEquals("false7", buyResult(host, cancel, new Intent().putExtra("RESPONSE_CODE", 7)));
        // RESULT_OK cases: with no purchase data the state is -5, with payload "other" not
        // matching save_value "sv" it is -4, and with unparsable purchase JSON it is -3.
        assertEquals("false-5", buyResult(host, ok, new Intent()));
        assertEquals("false-4", buyResult(host, ok, new Intent().putExtra("INAPP_PURCHASE_DATA",
                PURCHASE.replace("sv", "other")).putExtra("INAPP_DATA_SIGNATURE", "sig")));
        assertEquals("false-3", buyResult(host, ok, new Intent().putExtra("INAPP_PURCHASE_DATA", "{bad")
                .putExtra("INAPP_DATA_SIGNATURE", "sig")));
    }
}
