/*
 * Sends card images to the OCR backend and reports outcomes through OcrDataListener. sendOcrImage
 * makes a single request and passes its parsed reply to onResult. The async path starts in
 * submitAsyncOcr, which posts the request and then schedules postGetAsyncResult on a main-looper
 * Handler. Each delayed run calls doGetAsyncResult, which polls the result endpoint and
 * reschedules itself while the reply carries ResultCode 3003, up to maxPullingTimes retries. The
 * retry counter and wait settings are fields of the one shared instance, reset by each
 * submitAsyncOcr call, and every URL carries the token from OnlyOcrImp's check config.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.entity.OcrRequestEntity;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.entity.AsyncOcrRequestReq;
import com.tencent.cloud.ekyc.ekycsdk.entity.AsyncOcrSendResult;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.IJsonDataListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrDataManager {

    /**
     * Retry limit and retry delay in seconds. submitAsyncOcr replaces these defaults with the
     * request's values, and retryCount counts the polls rescheduled in the current chain.
     */
    private int maxPullingTimes = 5;
    private int retryCount = 0;
    private int retryWaitTime = 3;

    private static OcrDataManager instance = null;

    private OcrDataManager() {
    }

    /**
     * Creates the single instance on first use and returns it afterwards, so polling state is
     * shared by every caller.
     */
    public static OcrDataManager getInstance() {
        if (instance == null) {
            instance = new OcrDataManager();
        }
        return instance;
    }

    /**
     * reqData serves both as the whole request body, serialized with Gson, and as the source of
     * the polling settings. A null listener is accepted and simply drops callbacks.
     */
    public void submitAsyncOcr(AsyncOcrRequestReq reqData, Context context, OcrDataListener listener) {
        // Resets polling state before sending, so a new chain starts with the full retry budget.
        retryCount = 0;
        maxPullingTimes = reqData.getAsyncCardOcrPullingTimes();
        retryWaitTime = reqData.getAsyncCardOcrPullingWaitTime();
        LogUtil.getInstance().debug("OcrDataManager", "maxPullingTimes:" + maxPullingTimes + " retryPullingTime:" + retryWaitTime);
        Gson gson = new Gson();
        String sendStr = gson.toJson(reqData);
        String url = CommonUtils.createUrlWithToken(CommonUtil.getHost() + "/api/v1/crypt/card/ocr/async", OnlyOcrImp.getInstance().getCheckConfig().getToken());
        CommonUtil.sendRequest(NetWorkParam.NetWorkParamBuilder.newBuilder()
                        .setRequestData(sendStr)
                        .setUrl(url)
                        .setHttpMethod(HttpMethod.POST)
                        .setGzip(false)
                        .createNetWorkParam(),
                new IJsonDataListener() {
                    @Override
                    public void onSuccess(String result) {
                        // An empty reply body counts as a failure with code 12001.
                        if (TextUtils.isEmpty(result)) {
                            notifyFail(listener, 12001, "POST_OCR_ASYNC get null!");
                            return;
                        }
                        try {
                            LogUtil.getInstance().debug("OcrDataManager", "POST_OCR_ASYNC:" + result);
                            AsyncOcrSendResult data = gson.fromJson(result, AsyncOcrSendResult.class);
                            // A non-zero server code goes straight to onFail with the server's
                            // message. Only code 0 fires onPolling and starts polling.
                            if (data.getCode() != 0) {
                                notifyFail(listener, data.getCode(), data.getMessage());
                                return;
                            } else if (listener != null) {
                                listener.onPolling();
                            }
                            // The first poll waits asyncCardOcrWaitTime seconds converted to
                            // milliseconds, e.g. 2 becomes 2000 ms. A value of 0 or less makes
                            // postGetAsyncResult fail with 12003 instead of polling. The front
                            // image is carried along so onResult can hand it back.
                            postGetAsyncResult(context, listener, reqData.getAsyncCardOcrWaitTime() * 1000, reqData.getImageBase64Front());
                        } catch (Exception e) {
                            LogUtil.getInstance().debug("OcrDataManager", "decode json error: " + e.getLocalizedMessage());
                            notifyFail(listener, 12001, context.getString(R.string.ekyc_ocr_network_error));
                        }
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        LogUtil.getInstance().error("OcrDataManager", "realSendAsyncBaseImage, network error!");
                        // A transport failure reports 12001 with the localized network-error text;
                        // the network layer's errorMessage is not passed on.
                        if (listener != null) {
                            listener.onFail(12001, context.getString(R.string.ekyc_ocr_network_error));
                        }
                    }
                });

    }


    // handle to wait time
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Schedules one poll after waitTime milliseconds on the main looper. It is used both for the
     * first poll and for each retry.
     */
    public void postGetAsyncResult(Context context, OcrDataListener listener, long waitTime, String imageBase64) {
        // Non-positive delays are rejected with 12003, so a configured wait of zero ends the flow
        // instead of polling immediately.
        if (waitTime <= 0) { // 错误处理
            LogUtil.getInstance().error("OcrDataManager", "waitTime < 0");
            if (listener != null) {
                listener.onFail(12003, "wait time error!");
            }
            return;
        }
        if (handler == null) {
            LogUtil.getInstance().error("OcrDataManager", "handler error is null");
            if (listener != null) {
                listener.onFail(12003, "handler error");
            }
            return;
        }
        LogUtil.getInstance().error("OcrDataManager", "postGetAsyncResult, waitTime:" + waitTime);
        // The delayed lambda keeps references to the context, listener and image until it runs on
        // the main thread.
        handler.postDelayed(() -> {
            doGetAsyncResult(context, listener, imageBase64);
        }, waitTime);
    }

    // 新轮询接口
    private void doGetAsyncResult(Context context, OcrDataListener listener, String imageBase64) {
        LogUtil.getInstance().error("OcrDataManager", "do get ocr result！");
        // Polls with an empty POST body; the token in the URL is the only per-request input.
        String url = CommonUtils.createUrlWithToken(CommonUtil.getHost() + "/api/v1/crypt/card/ocr/asyncresult", OnlyOcrImp.getInstance().getCheckConfig().getToken());
        CommonUtil.sendRequest(NetWorkParam.NetWorkParamBuilder.newBuilder()
                        .setRequestData("")
                        .setUrl(url)
                        .setHttpMethod(HttpMethod.POST)
                        .setGzip(false)
                        .createNetWorkParam(),
                new IJsonDataListener() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.getInstance().error("OcrDataManager", "postGetAsyncResult, onSuccess：" + result);
                        // A reply without a "code" field is treated as code 0.
                        int errCode = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("code")) {
                                errCode = jsonObject.getInt("code");
                            }
                            // A non-zero code ends polling through onFail, using the reply's
                            // message if present and the localized network error otherwise.
                            if (errCode != 0) {
                                LogUtil.getInstance().error("ocr result error msg: " + result);
                                String message = context.getString(R.string.ekyc_ocr_network_error);
                                if (jsonObject.has("message")) {
                                    message = jsonObject.getString("message");
                                }
                                notifyFail(listener, errCode, message);
                                return;
                            }
                            String errMessage = null;
                            if (jsonObject.has("message")) {
                                errMessage = jsonObject.getString("message");
                            }
                            JSONObject resultJson = null;
                            if (jsonObject.has("data")) {
                                resultJson = jsonObject.getJSONObject("data");
                                if (resultJson.has("ResultCode")) {
                                    int resultCode = resultJson.getInt("ResultCode");
                                    LogUtil.getInstance().debug("OcrDataManager", "ResultCode: " + resultCode);
                                    // ResultCode 3003 triggers another poll while retries remain.
                                    // With maxPullingTimes 5, retryCount goes 0→1 up to 4→5 over
                                    // five retries, so at most six result requests are made. A
                                    // sixth 3003 reply falls through and reaches onResult like any
                                    // other result.
                                    if (resultCode == 3003 && retryCount < maxPullingTimes) {
                                        retryCount++;
                                        if (listener != null) {
                                            listener.onPolling();
                                        }
                                        // Each retry waits retryWaitTime seconds, e.g. 3 gives
                                        // 3000 ms.
                                        postGetAsyncResult(context, listener, retryWaitTime * 1000, imageBase64);
                                        return;
                                    }
                                }
                            }
                            // Reached for every reply that is not retried, including one without
                            // data, where resultJson is null. errCode is 0 here, and errMessage is
                            // the reply's message or null.
                            if (listener != null) {
                                listener.onResult(resultJson, errCode, errMessage, imageBase64);
                            }
                        } catch (Exception e) {
                            LogUtil.getInstance().error("OcrDataManager", "postGetAsyncResult Exception: " + e.getLocalizedMessage());
                            notifyFail(listener, 12001, context.getString(R.string.ekyc_ocr_network_error));
                        }
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        LogUtil.getInstance().error("OcrDataManager", "get result new error! " + errorMessage);
                        // A transport failure ends polling at once; network errors are not
                        // retried.
                        notifyFail(listener, 12001, context.getString(R.string.ekyc_ocr_network_error));
                    }
                });
    }

    /**
     * 普通OCR接口
     */
    public void sendOcrImage(String base64, Context context, OcrDataListener listener) {
        // The card type sent is the name of the configured OcrType, and the image is sent as the
        // given base64 string.
        OcrRequestEntity requestEntity = new OcrRequestEntity();
        requestEntity.setIdCardType(OnlyOcrImp.getInstance().getCheckConfig().getOcrType().name());
        requestEntity.setImageBase64(base64);
        String reqStr = new Gson().toJson(requestEntity);
        String url = CommonUtils.createUrlWithToken(CommonUtil.getHost() + "/api/v1/crypt/card/ocr", OnlyOcrImp.getInstance().getCheckConfig().getToken());
        CommonUtil.sendRequest(NetWorkParam.NetWorkParamBuilder.newBuilder()
                        .setRequestData(reqStr)
                        .setUrl(url)
                        .setHttpMethod(HttpMethod.POST)
                        .setGzip(false)
                        .createNetWorkParam(),
                new IJsonDataListener() {
                    @Override
                    public void onSuccess(String result) {
                        int errCode = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject resultJson = null;
                            if (jsonObject.has("data")) {
                                resultJson = jsonObject.getJSONObject("data");
                            }
                            if (jsonObject.has("code")) {
                                errCode = jsonObject.getInt("code");
                            }
                            // Unlike the async path, a non-zero code is only logged here. It still
                            // reaches onResult together with any data and message, and the
                            // listener decides what to do.
                            if (errCode != 0) {
                                LogUtil.getInstance().error("ocr result error msg: " + result);
                            }
                            String errMessage = null;
                            if (jsonObject.has("message")) {
                                errMessage = jsonObject.getString("message");
                            }

                            if (listener != null) {
                                // The sent base64 image is passed back so the listener can attach
                                // it to the result.
                                listener.onResult(resultJson, errCode, errMessage, base64);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.getInstance().error("OcrDataManager", "realSendBaseImage Exception: " + e.getLocalizedMessage());
                            notifyFail(listener, 12001, context.getString(R.string.ekyc_ocr_network_error));
                        }
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        LogUtil.getInstance().error("OcrDataManager", "realSendBaseImage network error! " + errorMessage);
                        notifyFail(listener, 12001, context.getString(R.string.ekyc_ocr_network_error));
                    }
                });

    }

    /**
     * onFail guarded against a null listener, used by the error paths.
     */
    static void notifyFail(OcrDataListener listener, int errCode, String errMessage) {
        if (listener != null) {
            listener.onFail(errCode, errMessage);
        }
    }

    /**
     * Callbacks shared by both request styles. onPolling fires after the async request is accepted
     * and again before each retry. onFail carries the code and text of a failure that ends the
     * flow. onResult carries the data object (possibly null), the reply code and message, and the
     * image that was sent.
     */
    public interface OcrDataListener {
        /**
         * 轮询接口回调
         */
        void onPolling();

        /**
         * 错误回调处理
         */
        void onFail(int code, String msg);

        /**
         * 返回数据的处理
         */
        void onResult(JSONObject resultJson, int code, String message, String imageBase64);
    }
}
