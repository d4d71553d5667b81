// Stand-in for Netease HTProtect (anti-cheat device SDK, not served here): init with a product id, then a device
// token per business id; the token is a fresh random one, as no device check runs here.
package com.netease.htprotect;

import android.content.Context;

import com.netease.htprotect.result.AntiCheatResult;

import java.util.UUID;

public class HTProtect {
    private static volatile String productId;

    /** Answers 200 when the product id is usable, else a parameter error; the callback runs before this returns. */
    public static void init(Context context, String productId, HTPCallback callback) {
        HTProtect.productId = productId == null || productId.trim().isEmpty() ? null : productId.trim();
        if (HTProtect.productId == null) {
            callback.onReceive(AntiCheatResult.PARAM_ERROR, "productId is empty");
            return;
        }
        callback.onReceive(AntiCheatResult.OK, "init success");
    }

    /**
     * The timeout is ignored and the answer is immediate; the real SDK waits up to that many
     * milliseconds for the token.
     */
    public static AntiCheatResult getToken(int timeout, String businessId) {
        if (productId == null) return new AntiCheatResult(null, AntiCheatResult.NOT_INIT, "not init", businessId);
        if (businessId == null || businessId.trim().isEmpty()) {
            return new AntiCheatResult(null, AntiCheatResult.PARAM_ERROR, "businessId is empty", businessId);
        }
        String token = productId + "_" + UUID.randomUUID().toString().replace("-", "");
        return new AntiCheatResult(token, AntiCheatResult.OK, "ok", businessId);
    }
}
