// Stand-in for Play Billing's ProductDetails (Google's billing library, not served here): a product of the store.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productType;

    ProductDetails(String productId, String productType) {
        // The ID is dropped; Play Billing's class returns it from getProductId.
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }
}
