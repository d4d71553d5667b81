// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (Google's billing library, not served here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
