// Stand-in for Play Billing's ProductDetailsResponseListener (Google's billing library, not served here).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult productDetailsResult);
}
