/*
 * Implements the Play Billing library's purchase callback, which receives a result together with
 * the list of affected purchases.
 */
package com.qualatra.pill.inAppBilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

}
