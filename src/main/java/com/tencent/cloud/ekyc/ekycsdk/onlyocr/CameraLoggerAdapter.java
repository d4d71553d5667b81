/*
 * Routes the camera library's log lines to the SDK debug log under the activity tag, keeping the
 * library's own tag and message.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;

class CameraLoggerAdapter implements CameraLoggerCallBack {

    CameraLoggerAdapter(OcrRequestActivity activity) {
    }

    @Override
    public void logger(String tag, String msg) {
        LogUtil.getInstance().debug("OcrRequestActivity", "camera [tag] " + tag + " [msg] " + msg);
    }
}
