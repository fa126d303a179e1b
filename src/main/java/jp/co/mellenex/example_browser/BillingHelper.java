/*
 * Wraps the store's in-app billing service in four AsyncTasks, which query product details, start
 * a purchase, consume a purchase and list owned purchases. Each task makes its blocking service
 * call in doInBackground. It turns a missing service, a RemoteException, a nonzero store code or
 * malformed data into one Integer code, and onPostExecute hands that code to the task's listener
 * on the UI thread; cancellation goes to a separate CancelListener instead. Inner tasks read the
 * helper's billingService when they run, so after dispose() they answer
 * BILLING_RESPONSE_BILLING_UNAVAILABLE, while the static RestoreTask takes its service from
 * activity.hub.billing when constructed. A purchase takes two steps: PurchaseTask stores a
 * PurchaseResultListener in the helper's listener field and opens the buy screen, and that
 * listener later turns a PurchaseResult into a Purchase for the BuyListener.
 */
package jp.co.mellenex.example_browser;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// In-app billing client over the store's billing service (In-app Billing API version 3)
public class BillingHelper {
    // store response codes
    public static final Integer BILLING_RESPONSE_USER_CANCELED = 1;
    /**
     * Reported when billingService, or RestoreTask's captured service, is null, for example after
     * dispose().
     */
    private static final int BILLING_RESPONSE_BILLING_UNAVAILABLE = 3;
    /**
     * Reported for a RemoteException from any service call, and when the buy screen cannot be
     * started.
     */
    private static final int BILLING_RESPONSE_ERROR = 6;

    // results of this client (0 is paid; the others are negative, apart from the store's codes)
    public static final Integer RESULT_PURCHASED = 0;
    public static final Integer RESULT_CANCELED = -1;           // user left the buy screen
    public static final Integer RESULT_CANCELLED = -2;          // task cancelled
    /**
     * Any JSONException while reading details or purchases rejects the whole batch, not just the
     * bad entry.
     */
    public static final Integer RESULT_PARSE_ERROR = -3;
    public static final Integer RESULT_PAYLOAD_MISMATCH = -4;
    /**
     * Covers a null answer Bundle, a missing list or buy intent in it, and restore lists of
     * unequal length.
     */
    public static final Integer RESULT_MISSING_DATA = -5;
    public static final Integer RESULT_BAD_PARAM = -6;

    private static final int API_VERSION = 3;
    /**
     * Every call passes this type, so only one-time in-app products are queried, bought and
     * listed, never subscriptions.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Passed to startIntentSenderForResult so the buy screen's result can be told apart from other
     * activity results.
     */
    static final int REQUEST_CODE_BUY = 1001;

    MainActivity activity;
    ServiceConnection serviceConnection;
    /**
     * Read by each inner task when it runs and by RestoreTask's constructor; when it is null they
     * return BILLING_RESPONSE_BILLING_UNAVAILABLE.
     */
    IInAppBillingService billingService;
    /**
     * A single slot: PurchaseTask sets it just before opening the buy screen and clears it if the
     * screen fails to open, and a newer purchase replaces an older callback.
     */
    PurchaseResultListener listener;
    BuyListener buyListener;
    /**
     * Copied from PurchaseTask's payload once its buy intent has been obtained.
     */
    String developerPayload;
    String payload;
    String productId;
    /**
     * Written on the UI thread only after a successful ProductDetailsTask; an id seen again is
     * overwritten, and no code here removes entries, dispose() included.
     */
    Map<String, String> priceMap = new HashMap<String, String>();   // product id -> price text
    HashMap<String, String> productDetails;                         // product id -> detail JSON
    String publicKey;   // no key is set here

    /**
     * Raw outcome of the buy screen; the listener that PurchaseTask installs copies signature and
     * purchaseData from it.
     */
    public static class PurchaseResult {
        public String productId;
        public String purchaseData;
        public String signature;
        public String purchaseToken;
    }

    // purchaseToken carries the purchase JSON the store signed (ConsumeProductReceiver reads "purchaseToken" out of it)
    public static class Purchase {
        public String signature;
        public String purchaseToken;
        /**
         * After a buy this is PurchaseTask's payload; after a restore it is the purchase JSON's
         * developerPayload, or "" when absent.
         */
        public String developerPayload;
    }

    public interface PurchaseResultListener {
        /**
         * A null result means failure and reaches the BuyListener as a null Purchase with the same
         * code.
         */
        void onPurchaseResult(int responseCode, PurchaseResult result);
    }

    public interface CancelListener {
        /**
         * Fired instead of the result callback when a task is cancelled.
         */
        void onCancel();
    }

    public interface StringListener {
        /**
         * The information is the detail JSON array for ProductDetailsTask and always empty for
         * ConsumeTask.
         */
        void onResult(Integer responseCode, String information);
    }

    public interface BuyListener {
        void onPurchase(Integer responseCode, Purchase purchase);
    }

    public interface RestoreListener {
        /**
         * The purchases list is null whenever the code is nonzero.
         */
        void onRestore(Integer responseCode, ArrayList<Purchase> purchases);
    }

    // the store's answer code; no answer is missing data
    private static int responseCode(Bundle answer) {
        // Bundle.getInt falls back to 0, so an answer lacking RESPONSE_CODE counts as success; a
        // null answer gives -5.
        return answer == null ? RESULT_MISSING_DATA : answer.getInt("RESPONSE_CODE", 0);
    }

    public static String generatePayload() {
        // Random 36-character UUID text, usable as a purchase payload.
        return UUID.randomUUID().toString();
    }

    /**
     * Unbinds only when both the activity and the connection are set, then drops each reference so
     * later inner tasks find no service. A RestoreTask built earlier keeps the service it
     * captured, and priceMap and developerPayload are left as they are.
     */
    public void dispose() {
        if (activity != null && serviceConnection != null) {
            activity.unbindService(serviceConnection);
        }
        serviceConnection = null;
        billingService = null;
        activity = null;
        listener = null;
        buyListener = null;
    }

    // Product details: answers a JSON array of the store's detail objects and fills priceMap
    public class ProductDetailsTask extends AsyncTask<Void, Void, Integer> {
        MainActivity activity;
        String publicKey;
        String productIds;
        StringListener stringListener;
        CancelListener cancelListener;
        /**
         * The caller's map, filled with id to raw detail JSON only on success.
         */
        HashMap<String, String> details;

        String information;
        /**
         * Task-local results, copied into the shared maps only in onPostExecute, so a failed or
         * half-parsed query leaves those maps untouched.
         */
        HashMap<String, String> prices = new HashMap<String, String>();
        HashMap<String, String> found = new HashMap<String, String>();

        public ProductDetailsTask(MainActivity activity, String publicKey, String productIds,
                                  StringListener stringListener, CancelListener cancelListener,
                                  HashMap<String, String> details) {
            this.activity = activity;
            this.publicKey = publicKey;
            this.productIds = productIds;
            this.stringListener = stringListener;
            this.cancelListener = cancelListener;
            this.details = details;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            IInAppBillingService service = billingService;
            if (service == null) {
                return BILLING_RESPONSE_BILLING_UNAVAILABLE;
            }
            // product_ids is a comma-separated list of product ids
            ArrayList<String> ids = new ArrayList<String>();
            // Ids are trimmed and blanks dropped, e.g. " a, ,b" gives [a, b].
            for (String id : productIds.split(",")) {
                if (!id.trim().equals("")) {
                    ids.add(id.trim());
                }
            }
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", ids);
            Bundle answer;
            try {
                answer = service.getSkuDetails(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, query);
            } catch (RemoteException e) {
                return BILLING_RESPONSE_ERROR;
            }
            int response = responseCode(answer);
            // A nonzero store code, e.g. 3 or 6, goes to the listener unchanged, with null
            // information.
            if (response != 0) {
                return response;
            }
            ArrayList<String> list = answer.getStringArrayList("DETAILS_LIST");
            if (list == null) {
                return RESULT_MISSING_DATA;
            }
            JSONArray infos = new JSONArray();
            try {
                for (String json : list) {
                    JSONObject detail = new JSONObject(json);
                    String id = detail.getString("productId");
                    // Converts micros to units as double text: 1990000 gives "1.99" and 1000000
                    // gives "1.0".
                    prices.put(id, String.valueOf(detail.getLong("price_amount_micros") / 1000000.0));
                    // Keeps the original JSON text rather than the re-serialized object.
                    found.put(id, json);
                    infos.put(detail);
                }
            } catch (JSONException e) {
                return RESULT_PARSE_ERROR;
            }
            // Set only here, so on every failure path the listener receives null information.
            information = infos.toString();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            // Runs on the UI thread, so the shared maps are written only there.
            if (responseCode == 0) {
                priceMap.putAll(prices);
                details.putAll(found);
            }
            stringListener.onResult(responseCode, information);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute, so a cancelled query reports only
            // through cancelListener.
            cancelListener.onCancel();
        }
    }

    // Purchase: opens the store's buy screen; the answer comes back through MainActivity.onActivityResult(REQUEST_CODE_BUY)
    public class PurchaseTask extends AsyncTask<Void, Void, Integer> {
        MainActivity activity;
        String publicKey;
        String productId;
        String payload;
        BuyListener buyListener;
        CancelListener cancelListener;

        /**
         * Set in doInBackground and used in onPostExecute to open the buy screen.
         */
        PendingIntent buyIntent;

        public PurchaseTask(MainActivity activity, String publicKey, String productId, String payload,
                            BuyListener buyListener, CancelListener cancelListener) {
            this.activity = activity;
            this.publicKey = publicKey;
            this.productId = productId;
            this.payload = payload;
            this.buyListener = buyListener;
            this.cancelListener = cancelListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            IInAppBillingService service = billingService;
            if (service == null) {
                return BILLING_RESPONSE_BILLING_UNAVAILABLE;
            }
            Bundle answer;
            try {
                // Requests the buy screen for one in-app product and attaches this task's payload
                // to the purchase.
                answer = service.getBuyIntent(API_VERSION, activity.getPackageName(), productId, ITEM_TYPE_INAPP, payload);
            } catch (RemoteException e) {
                return BILLING_RESPONSE_ERROR;
            }
            int response = responseCode(answer);
            if (response != 0) {
                return response;
            }
            buyIntent = answer.getParcelable("BUY_INTENT");
            if (buyIntent == null) {
                return RESULT_MISSING_DATA;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            // Failures before the buy screen reach the BuyListener with a null Purchase, and no
            // result listener is installed.
            if (responseCode != 0) {
                buyListener.onPurchase(responseCode, null);
                return;
            }
            // Set only once a buy intent exists, so earlier failures leave the previous payload in
            // place.
            developerPayload = payload;
            // Installed before the screen opens so the later result can reach it; a newer purchase
            // overwrites it.
            listener = new PurchaseResultListener() {
                @Override
                public void onPurchaseResult(int responseCode, PurchaseResult result) {
                    if (result == null) {
                        buyListener.onPurchase(responseCode, null);
                        return;
                    }
                    Purchase purchase = new Purchase();
                    purchase.signature = result.signature;
                    // The whole signed purchase JSON goes into purchaseToken; BuyProductReceiver
                    // base64-encodes it and ConsumeProductReceiver decodes it.
                    purchase.purchaseToken = result.purchaseData;
                    // The payload sent with this request, not one read back from the result.
                    purchase.developerPayload = payload;
                    buyListener.onPurchase(responseCode, purchase);
                }
            };
            try {
                // Uses an empty fill-in intent and zero flags; the result arrives tagged with
                // REQUEST_CODE_BUY.
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // Cleared so that no callback waits for a screen that never opened; the failure is
                // reported as BILLING_RESPONSE_ERROR.
                listener = null;
                buyListener.onPurchase(BILLING_RESPONSE_ERROR, null);
            }
        }

        @Override
        protected void onCancelled() {
            cancelListener.onCancel();
        }
    }

    // Consume: answers the store's code for consumePurchase
    public class ConsumeTask extends AsyncTask<Void, Void, Integer> {
        String packageName;
        String publicKey;
        /**
         * The store's own purchaseToken value, not the whole purchase JSON.
         */
        String token;
        StringListener stringListener;
        CancelListener cancelListener;

        public ConsumeTask(String packageName, String publicKey, String token,
                           StringListener stringListener, CancelListener cancelListener) {
            this.packageName = packageName;
            this.publicKey = publicKey;
            this.token = token;
            this.stringListener = stringListener;
            this.cancelListener = cancelListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            IInAppBillingService service = billingService;
            if (service == null) {
                return BILLING_RESPONSE_BILLING_UNAVAILABLE;
            }
            try {
                // The service's int code is returned as is, with 0 meaning consumed.
                return service.consumePurchase(API_VERSION, packageName, token);
            } catch (RemoteException e) {
                return BILLING_RESPONSE_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            // The information is always empty; only the code carries the outcome.
            stringListener.onResult(responseCode, "");
        }

        @Override
        protected void onCancelled() {
            cancelListener.onCancel();
        }
    }

    // Restore: answers the purchases the store holds. Static, so the service comes from the activity's hub.
    public static class RestoreTask extends AsyncTask<Void, Void, Integer> {
        MainActivity activity;
        String publicKey;
        RestoreListener restoreListener;
        CancelListener cancelListener;

        /**
         * Captured in the constructor, so dispose() called after construction does not stop this
         * task.
         */
        IInAppBillingService service;
        /**
         * Stays null unless a run succeeds completely.
         */
        ArrayList<Purchase> purchases;

        public RestoreTask(MainActivity activity, String publicKey,
                           RestoreListener restoreListener, CancelListener cancelListener) {
            this.activity = activity;
            this.publicKey = publicKey;
            this.restoreListener = restoreListener;
            this.cancelListener = cancelListener;
            // If either link is missing, service stays null and the task answers
            // BILLING_RESPONSE_BILLING_UNAVAILABLE.
            if (activity.hub != null && activity.hub.billing != null) {
                this.service = activity.hub.billing.billingService;
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (service == null) {
                return BILLING_RESPONSE_BILLING_UNAVAILABLE;
            }
            Bundle answer;
            try {
                answer = service.getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, null);
            } catch (RemoteException e) {
                return BILLING_RESPONSE_ERROR;
            }
            int response = responseCode(answer);
            if (response != 0) {
                return response;
            }
            ArrayList<String> dataList = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are parallel lists matched by index; for example, two purchases
            // with one signature are rejected as a whole.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return RESULT_MISSING_DATA;
            }
            ArrayList<Purchase> list = new ArrayList<Purchase>();
            try {
                for (int i = 0; i < dataList.size(); i++) {
                    JSONObject json = new JSONObject(dataList.get(i));
                    // A purchase without this key throws, which fails the whole restore with
                    // RESULT_PARSE_ERROR.
                    json.getString("purchaseToken");   // consume reads it back out of the purchase JSON
                    Purchase purchase = new Purchase();
                    purchase.signature = signatureList.get(i);
                    // As in PurchaseTask, the whole signed JSON is stored here.
                    purchase.purchaseToken = dataList.get(i);
                    purchase.developerPayload = json.optString("developerPayload", "");
                    list.add(purchase);
                }
            } catch (JSONException e) {
                return RESULT_PARSE_ERROR;
            }
            purchases = list;
            return 0;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            // purchases is null for every nonzero code.
            restoreListener.onRestore(responseCode, purchases);
        }

        @Override
        protected void onCancelled() {
            cancelListener.onCancel();
        }
    }
}
