/*
 * Static helpers the eKYC screens share: getHost reads the backend base URL, sendRequest routes
 * network replies back to the main thread, and the rest map OCR keys and warning codes to string
 * resources, convert images and files to and from base64, and build readable messages.
 */
package com.tencent.cloud.ekyc.ekycsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.cloud.ekyc.base.enums.OcrRegionType;
import com.tencent.cloud.ekyc.base.manager.EkycBaseManager;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.EkycHyConfig;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.component.common.ai.net.TXCHttp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the eKYC flow: the backend host, backend requests, resource lookups and images.
 */
public class CommonUtil {

    /**
     * System property with the eKYC backend base URL (scheme://host[:port], no trailing slash).
     */
    public static final String HOST_PROPERTY = "ekyc.backend.host";

    /**
     * The eKYC backend base URL, read from the system property {@link #HOST_PROPERTY}; empty when it
     * is unset or the current token can't select a mode (fewer than 11 characters), which the flow
     * reports as an illegal token.
     */
    public static String getHost() {
        // A token of 10 characters or fewer, like abcdefghij, yields "" before the property is
        // read.
        String token = EkycBaseManager.getInstance().getCurrentToken();
        if (TextUtils.isEmpty(token) || token.length() <= 10) {
            return "";
        }
        String host = System.getProperty(HOST_PROPERTY, "");
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /**
     * Label of the card step: passport or ID card, after the configured card type.
     */
    public static int getCardIdentifyResId() {
        // With no config yet, the ID card label is used.
        EkycHyConfig config = EkycHySdkImp.getInstance().getEkycHyConfig();
        if (config != null && config.getOcrType() == OcrRegionType.MLIDPassport) {
            return R.string.ekyc_state_passport_identify;
        }
        return R.string.ekyc_state_card_identify;
    }

    /**
     * Sends a request to the eKYC backend; the listener is called on the main thread, as the
     * callers show dialogs and switch fragments from it.
     */
    public static void sendRequest(NetWorkParam netWorkParam, IJsonDataListener listener) {
        // Bound to the main looper on each call, so the listener runs on the main thread whatever
        // thread TXCHttp answers on.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        TXCHttp.sendRequest(netWorkParam, new IJsonDataListener() {
            @Override
            public void onSuccess(String jsonData) {
                // Posting defers the call to a later main-loop turn, even if the reply already
                // arrived on the main thread.
                mainHandler.post(() -> listener.onSuccess(jsonData));
            }

            @Override
            public void onFailed(String errorMessage) {
                mainHandler.post(() -> listener.onFailed(errorMessage));
            }
        });
    }

    /**
     * A file's content as base64, "" when there is no such file.
     */
    public static String readFileAndCreateRequestBase64(String path) {
        // A null or empty path, a missing file or a directory gives "" without reading anything.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return "";
        }
        try {
            // Reads the whole file into memory; any read error is logged and gives "".
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.getInstance().error("CommonUtil", "read file error: " + e.getLocalizedMessage());
            return "";
        }
    }

    public static void deleteFileWithPath(String path) {
        // An empty path is skipped; a failed delete, such as for a missing file, is only logged at
        // debug level.
        if (!TextUtils.isEmpty(path) && !new File(path).delete()) {
            LogUtil.getInstance().debug("CommonUtil", "no file deleted: " + path);
        }
    }

    /**
     * Title of an OCR field, or -1 for a field without one.
     */
    public static int getStringResByString(String key) {
        // Keys match exactly and case-sensitively; a null key throws NullPointerException, as
        // switch on a String does.
        switch (key) {
            case "Name":
                return R.string.ekyc_ocr_field_name;
            case "CnName":
                return R.string.ekyc_ocr_field_cn_name;
            case "EnName":
                return R.string.ekyc_ocr_field_en_name;
            case "Sex":
                return R.string.ekyc_ocr_field_sex;
            case "Birthday":
                return R.string.ekyc_ocr_field_birthday;
            case "IdNum":
                return R.string.ekyc_ocr_field_id_num;
            case "Address":
                return R.string.ekyc_ocr_field_address;
            default:
                return -1;
        }
    }

    /**
     * Text of a card warning code, or -1 for a code without one.
     */
    public static int getStringResByWarnInfoCode(int code) {
        // Codes without a mapping give -1, which callers must not pass to getString.
        switch (code) {
            case -9101:
                return R.string.ekyc_ocr_warn_incomplete;
            case -9102:
                return R.string.ekyc_ocr_warn_copy;
            case -9103:
                return R.string.ekyc_ocr_warn_remake;
            default:
                return -1;
        }
    }

    public static Bitmap base64ToBitmap(String base64) {
        try {
            // Malformed base64 throws IllegalArgumentException and gives null; bytes that are not
            // an image also give null from decodeByteArray.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Drawable changeBitmapToDrawable(Bitmap bitmap, Context context) {
        // If either argument is null, the result is null instead of a drawable.
        if (bitmap == null || context == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Readable text for FailedOperation.InvalidInfoFormat: ResultMsg lists the invalid fields
     * (comma or semicolon separated), shown by their titles.
     */
    public static String createInvalidInfoFormatInfo(String resultMsg, Context context) {
        if (context == null || TextUtils.isEmpty(resultMsg)) {
            return "";
        }
        List<String> fields = new ArrayList<>();
        // E.g. "Name; IdNum,Foo" splits into "Name", " IdNum" and "Foo"; after trimming, the first
        // two become their field titles, "Foo" stays as is, and the list is joined with ", ".
        for (String field : resultMsg.split("[,;]")) {
            String key = field.trim();
            // Empty pieces from ",," or a trailing separator are dropped.
            if (!key.isEmpty()) {
                int resId = getStringResByString(key);
                fields.add(resId == -1 ? key : context.getString(resId));
            }
        }
        return context.getString(R.string.ekyc_ocr_invalid_info_format, TextUtils.join(", ", fields));
    }

    /**
     * Null-safe getString: "" without a context.
     */
    public static String getString(Context context, int resId) {
        // resId must exist in the context's resources, or getString throws.
        return context == null ? "" : context.getString(resId);
    }
}
