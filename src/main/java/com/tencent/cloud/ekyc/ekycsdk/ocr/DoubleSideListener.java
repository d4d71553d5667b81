/*
 * Receives the outcome of the kit's two-sided card scan and passes it to OcrModeHelper. A failure
 * is forwarded as the code and message read from the error map. A success shows the waiting dialog
 * and sends the first and second images to helper.sendCardImages.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;

import java.util.Map;

/**
 * 接收双面扫描的结果
 */
class DoubleSideListener implements ISDKDoubleSideListener {
    final OcrModeHelper helper;

    DoubleSideListener(OcrModeHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onProcessFailed(Map<String, String> error) {
        // A null error map is reported as a generic inner OCR error.
        if (error != null) {
            String errorCode = error.get("onFailErrorCode");
            String errorMessage = error.get("onFailErrorMsg");
            helper.reportFailure(errorCode, errorMessage);
        } else {
            helper.reportFailure("OcrSdk.InnerOcrError", "result Empty");
        }
    }

    @Override
    public void onProcessSucceed(Map<String, String> result) {
        if (result == null) {
            // A null result is reported as a failure and the kit's UI is closed, since no request
            // follows on this path.
            helper.reportFailure("OcrSdk.InnerOcrError", "result Empty");
            OcrSDKKitBase.getInstance().closeAllUi();
            return;
        }
        OcrSDKKitBase.getInstance().showWaitingDialog();
        LogUtil.getInstance().error("OcrSdkHelper", "want send asyn network!");
        // A missing key in the map yields a null image, which is passed on as is.
        String firstImage = result.get("onSuccessFirstImage");
        String secondImage = result.get("onSuccessSecondImage");
        helper.sendCardImages(firstImage, secondImage);
    }
}
