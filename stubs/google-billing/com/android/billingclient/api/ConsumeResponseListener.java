// Stand-in for Play Billing's ConsumeResponseListener (Google's billing library, not served here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
