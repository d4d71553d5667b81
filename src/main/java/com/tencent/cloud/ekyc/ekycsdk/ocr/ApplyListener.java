/*
 * Handles the response of the request that applies for an asynchronous card verification. It
 * stores the CardVerificationToken from the Response object in the shared OcrSettings, along with
 * the optional polling limit and wait, and then tells the helper to wait for the result. Every
 * failure path, from a transport error to an empty body, a missing Response or token, or bad JSON,
 * goes to helper.onNetworkError with the original request.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr;

import android.text.TextUtils;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.ocr.entity.ApplyCardVerificationRequest;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the helper and request so the request can be handed on to waitForResult or onNetworkError.
 */
class ApplyListener implements IJsonDataListener {
    final OcrModeHelper helper;

    final ApplyCardVerificationRequest request;

    ApplyListener(OcrModeHelper helper, ApplyCardVerificationRequest request) {
        this.helper = helper;
        this.request = request;
    }

    @Override
    public void onFailed(String errorMessage) {
        LogUtil.getInstance().error("OcrSdkHelper", "ApplyError: " + errorMessage);
        helper.onNetworkError(request, "connect error!", "", "");
    }

    @Override
    public void onSuccess(String resultJson) {
        LogUtil.getInstance().error("OcrSdkHelper", "Apply onSuccess: " + resultJson);
        // An empty body is reported with an empty request id and token.
        if (TextUtils.isEmpty(resultJson)) {
            helper.onNetworkError(request, "response is empty!", "", "");
            return;
        }
        try {
            JSONObject responseJson = new JSONObject(resultJson);
            if (responseJson.has("Response")) {
                JSONObject response = responseJson.getJSONObject("Response");

                // The request id stays empty unless the server sent one, and is only used in the
                // missing-token error.
                String requestId = "";
                if (response.has("RequestId")) {
                    requestId = response.getString("RequestId");
                }
                if (!response.has("CardVerificationToken")) {
                    helper.onNetworkError(request, "do not have CardVerificationToken", requestId, "");
                    return;
                }
                String cardVerificationToken = response.getString("CardVerificationToken");
                // Stored globally because GetResultTask reads the token from OcrSettings on every
                // poll.
                OcrSettings.getInstance().setCardVerificationToken(cardVerificationToken);
                if (response.has("AsyncCardVerificationMaxPollingTimes")) {
                    int maxPollingTimes = response.getInt( "AsyncCardVerificationMaxPollingTimes");
                    OcrSettings.getInstance().setMaxPollingTimes(maxPollingTimes);
                    // The OCR kit's waiting progress is also told the new limit, so its retry
                    // display matches.
                    OcrSDKKitBase.getInstance().updateProgressWaitingMaxRetryTimes(OcrSettings.getInstance().getMaxPollingTimes());
                }
                if (response.has("AsyncCardVerificationPollingWaitTime")) {
                    int interval = response.getInt( "AsyncCardVerificationPollingWaitTime");
                    // The server value is multiplied by 1000 before storing, so 2 is stored as
                    // 2000, in the same unit as the 3000 default.
                    OcrSettings.getInstance().setPollingWaitTime(interval * 1000);
                }
                // Reached only after the token is stored, so the first poll has a token to send.
                helper.waitForResult(request);
            } else {
                helper.onNetworkError(request, "response is not hava Response!", "", "");
            }
        } catch (JSONException e) {
            helper.onNetworkError(request, "response is json is error!", "", "");
        }
    }
}
