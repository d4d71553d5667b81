// Stand-in for the Play Store's side of billing (Google's, not here): the store's products and the purchase sheet.
// It answers unpaid: only a test's own call adds a product or completes a purchase on the open sheet.
package com.android.billingclient.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayStore {
    private static final Map<String, ProductDetails> products = new HashMap<>();
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static BillingClient sheetClient;

    private PlayStore() {
    }

    /** Test side: the store sells this product. */
    public static void addProduct(String productId, String productType) {
        products.put(productId, new ProductDetails(productId, productType));
    }

    /** Test side: an empty store, no purchase owned, no sheet open. */
    public static void reset() {
        products.clear();
        owned.clear();
        sheetClient = null;
    }

    public static boolean isSheetOpen() {
        return sheetClient != null;
    }

    /** Test side: the user's answer on the open purchase sheet; purchases given are owned from then on. */
    public static void answerSheet(BillingResult result, List<Purchase> purchases) {
        BillingClient client = sheetClient;
        if (client == null) throw new IllegalStateException("no purchase sheet is open");
        sheetClient = null;
        if (purchases != null) {
            for (Purchase purchase : purchases) owned.put(purchase.getPurchaseToken(), purchase);
        }
        client.listener.onPurchasesUpdated(result, purchases);
    }

    static ProductDetails find(String productId, String productType) {
        ProductDetails details = products.get(productId);
        return details != null && details.getProductType().equals(productType) ? details : null;
    }

    static void openSheet(BillingClient client, BillingFlowParams params) {
        sheetClient = client;
    }

    static BillingResult consume(String purchaseToken) {
        if (owned.remove(purchaseToken) == null) {
            return BillingClient.result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        }
        return BillingClient.result(BillingClient.BillingResponseCode.OK, "");
    }

    static BillingResult acknowledge(String purchaseToken) {
        if (!owned.containsKey(purchaseToken)) {
            return BillingClient.result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        }
        return BillingClient.result(BillingClient.BillingResponseCode.OK, "");
    }
}
