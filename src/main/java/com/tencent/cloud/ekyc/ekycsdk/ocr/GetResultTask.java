/*
 * Runs one poll for the asynchronous card verification result, using the token kept in
 * OcrSettings. If the response Status is still pending, it asks the helper to wait and poll again.
 * Any other status closes the kit's UI and passes the Response JSON with the request's front and
 * back images to helper.onResponse. A transport error, empty body, missing Response or Status, or
 * bad JSON goes to helper.onNetworkError with the request id and token.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr;

import android.text.TextUtils;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.ApplyCardVerificationRequest;
import com.tencent.cloud.ekyc.ekycsdk.ocr.net.OcrNetRequest;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Runnable so each poll can be scheduled by whoever runs it; it keeps no poll count of its own.
 */
class GetResultTask implements Runnable {
    final OcrModeHelper helper;

    final ApplyCardVerificationRequest request;

    GetResultTask(OcrModeHelper helper, ApplyCardVerificationRequest request) {
        this.helper = helper;
        this.request = request;
    }

    @Override
    public void run() {
        // Read when the task runs, not when it is built, so it uses the token stored by
        // ApplyListener.
        String cardVerificationToken = OcrSettings.getInstance().getCardVerificationToken();
        OcrNetRequest.getCardVerificationResult(cardVerificationToken, new IJsonDataListener() {
            @Override
            public void onFailed(String errorMessage) {
                LogUtil.getInstance().error("OcrSdkHelper", "getResultError: " + errorMessage);
                helper.onNetworkError(request, "connect error", OcrSettings.getInstance().getRequestId(), OcrSettings.getInstance().getCardVerificationToken());
            }

            @Override
            public void onSuccess(String resultJson) {
                // Read again in the callback, so error reports carry the values current when the
                // response arrives.
                String cardVerificationToken = OcrSettings.getInstance().getCardVerificationToken();
                String requestId = OcrSettings.getInstance().getRequestId();
                if (TextUtils.isEmpty(resultJson)) {
                    helper.onNetworkError(request, "result get empty", requestId, cardVerificationToken);
                    return;
                }
                LogUtil.getInstance().error("OcrSdkHelper", "get onSuccess: " + resultJson);
                try {
                    JSONObject responseJson = new JSONObject(resultJson);
                    if (responseJson.has("Response")) {
                        JSONObject response = responseJson.getJSONObject("Response");

                        if (response.has("RequestId")) {
                            // A RequestId in the response replaces the stored one, but only for
                            // the error reports in this callback.
                            requestId = response.getString("RequestId");
                        }
                        if (response.has("Status")) {
                            String status = response.getString("Status");
                            // Either the string 3 or PROCESSING counts as still pending; any other
                            // status, success or not, ends polling and goes to onResponse.
                            if ("3".equals(status) || "PROCESSING".equals(status)) {
                                helper.waitForResult(request);
                            } else {
                                LogUtil.getInstance().error("OcrSdkHelper", "doWaitAndGetResult success!");
                                OcrSDKKitBase.getInstance().closeAllUi();
                                // The images come from the original request, so the helper gets
                                // both sides together with the result.
                                helper.onResponse(response.toString(), request.getImageBase64Front(), request.getImageBase64Back());
                            }
                        } else {
                            LogUtil.getInstance().error("OcrSdkHelper", "result: " + resultJson);
                            helper.onNetworkError(request, "not have status", requestId, cardVerificationToken);
                        }
                    } else {
                        helper.onNetworkError(request, "result get Response empty", requestId, cardVerificationToken);
                    }
                } catch (JSONException e) {
                    LogUtil.getInstance().error("OcrSdkHelper", "getResultError Json: " + e.getLocalizedMessage());
                    helper.onNetworkError(request, "Json error!", requestId, cardVerificationToken);
                }
            }
        });
    }
}
