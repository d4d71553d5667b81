/*
 * Static helpers for building eKYC request URLs and shortening backend result codes for display.
 */
package com.tencent.cloud.ekyc.base.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Helpers shared by the eKYC backend requests.
 */
public class CommonUtils {

    /**
     * Appends the eKYC token as the query parameter {@code token}.
     */
    public static String createUrlWithToken(String url, String token) {
        // A null token is sent as an empty value; Uri.Builder percent-encodes the value and keeps
        // existing parameters.
        return Uri.parse(url).buildUpon().appendQueryParameter("token", token == null ? "" : token).build().toString();
    }

    /**
     * The short code shown in brackets for a backend ResultCode: its last dotted part
     * ("FailedOperation.ImageDecodeFailed" gives "ImageDecodeFailed").
     */
    public static String getErrorCode(Context context, String resultCode) {
        if (TextUtils.isEmpty(resultCode)) {
            return "";
        }
        // With no dot, lastIndexOf gives -1, so the substring starts at 0 and the whole code is
        // returned.
        return resultCode.substring(resultCode.lastIndexOf('.') + 1);
    }
}
