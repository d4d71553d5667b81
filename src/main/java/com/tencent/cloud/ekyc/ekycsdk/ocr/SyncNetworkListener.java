/*
 * Handles the response of the single-side synchronous OCR request started by ImageResultListener.
 * Every path closes the kit's UI. A Response without an Error object goes to helper.onResponse
 * with the scanned image as the front side and an empty back. A transport failure, an empty body,
 * a server Error or unparseable JSON is reported through helper.reportFailure.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.could.component.common.ai.net.TXCHttp;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;

import org.json.JSONException;
import org.json.JSONObject;

class SyncNetworkListener implements IJsonDataListener {
    final OcrModeHelper helper;

    /**
     * Kept so the scanned image can be returned to the helper as the front side.
     */
    final String imageBase64;

    SyncNetworkListener(OcrModeHelper helper, String base64) {
        this.helper = helper;
        this.imageBase64 = base64;
    }

    @Override
    public void onFailed(String errorMessage) {
        // A user-cancel message also stops the HTTP request in flight before the failure is
        // reported.
        if ("OcrSdk.UserCancelOcr".equals(errorMessage)) {
            TXCHttp.stopCurrentRequest();
        }
        LogUtil.getInstance().error("OcrSdkHelper", "onFailed error:" + errorMessage);
        OcrSDKKitBase.getInstance().closeAllUi();
        helper.reportFailure("OcrSDK.NetworkError", errorMessage);
    }

    @Override
    public void onSuccess(String resultJson) {
        LogUtil.getInstance().error("OcrSdkHelper", "sendSyncNetWork: " + resultJson);
        // An empty response closes the waiting dialog and is reported as a network failure.
        if (resultJson == null || resultJson.isEmpty()) {
            OcrSDKKitBase.getInstance().closeAllUi();
            helper.reportFailure("OcrSDK.NetworkError", "response is empty!");
            return;
        }
        try {
            // Response and RequestId are required: if either is missing, getJSONObject or
            // getString throws and the catch reports it.
            JSONObject response = new JSONObject(resultJson).getJSONObject("Response");
            String requestId = response.getString("RequestId");
            if (response.has("Error")) {
                JSONObject error = response.getJSONObject("Error");
                // Code and Message come from the Error object, so
                // {"Error":{"Code":"X","Message":"Y"}} is reported as X with message Y.
                String errorCode = error.getString("Code");
                String errorMessage = error.getString("Message");
                OcrSDKKitBase.getInstance().closeAllUi();
                helper.reportFailure(errorCode, errorMessage);
            } else {
                OcrSDKKitBase.getInstance().closeAllUi();
                helper.onResponse(response.toString(), imageBase64, "");
            }
        } catch (JSONException e) {
            OcrSDKKitBase.getInstance().closeAllUi();
            String errorMessage = e.getMessage();
            // Parse failures use their own error code, with the exception text as the message.
            helper.reportFailure("NetWorkError!", errorMessage);
        }
    }
}
