/*
 * Receives the single best image from the OCR kit's scan. A failure is forwarded to the helper. A
 * success shows the waiting dialog, then either sends the image straight to the synchronous OCR
 * request handled by SyncNetworkListener in single-side mode, or passes it to
 * helper.sendCardImages with an empty second image.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.ocr.net.OcrNetRequest;
import com.tencent.ocr.sdk.common.ISDKKitImageResultListener;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;

class ImageResultListener implements ISDKKitImageResultListener {
    final OcrModeHelper helper;

    ImageResultListener(OcrModeHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onProcessFailed(String errorCode, String errorMessage) {
        LogUtil.getInstance().error("OcrSdkHelper", "onProcessFailed! errorCode: " + errorCode + " message:" + errorMessage);
        helper.reportFailure(errorCode, errorMessage);
    }

    @Override
    public void onProcessSucceed(String image) {
        // Only the image length is logged, not its content.
        LogUtil.getInstance().error("OcrSdkHelper", "get best image! " + image.length());
        OcrSDKKitBase.getInstance().showWaitingDialog();
        if (helper.singleSide) {
            OcrNetRequest.requestOcr(image, new SyncNetworkListener(helper, image));
        } else {
            helper.sendCardImages(image, "");
        }
    }
}
