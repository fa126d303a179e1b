// Stands in for the store's in-app billing service interface (In-app Billing API version 3, the AIDL
// interface com.android.vending.billing.IInAppBillingService): only the calls BillingHelper makes.
// No store stands behind it: with nothing bound the app gets no service and answers unpaid; a test binds
// its own Stub subclass in-process, so asInterface hands that object back and no Parcel proxy exists.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            if (obj instanceof IInAppBillingService) {
                return (IInAppBillingService) obj;
            }
            // a binder from another process would need the store's proxy, which is not here
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
