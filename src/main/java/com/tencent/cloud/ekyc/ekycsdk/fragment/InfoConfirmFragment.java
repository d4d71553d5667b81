/*
 * Shows the OCR fields from card identification as a list of rows, lets the user correct them when
 * allowed, and posts the edits to the server before moving to the face check stage. onCreateView
 * reads the shared OCR JSON from EkycStateManager when the root view is first built, pulling out
 * the edit-lock flag, the try count, the CardInfo map and the warning codes. onResume rebuilds the
 * rows from that state each time the fragment returns and records each row in itemViews by field
 * key. readInfoFromUi walks that map to write the text back into both ocrResult and cardInfo.
 * Confirm either advances at once (edits locked) or saves the JSON and uploads, advancing only on
 * a zero result code.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.cloud.ekyc.base.callback.ErrorDialogEventListener;
import com.tencent.cloud.ekyc.base.enums.OcrRegionType;
import com.tencent.cloud.ekyc.base.util.CommonUtils;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.base.view.ErrorInfoDialog;
import com.tencent.cloud.ekyc.base.view.WaitingOcrResultDialog;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.entity.OcrEditRequest;
import com.tencent.cloud.ekyc.ekycsdk.entity.OcrEditResult;
import com.tencent.cloud.ekyc.ekycsdk.enums.CheckType;
import com.tencent.cloud.ekyc.ekycsdk.manager.AuthFragmentManager;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.cloud.ekyc.ekycsdk.util.JsonUtils;
import com.tencent.cloud.ekyc.ekycsdk.view.SexSelectDialog;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.IJsonDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation stage of the flow, between card identification and face check.
 */
public class InfoConfirmFragment extends BaseFragment {

    private static final String LOG_TAG = "InfoConfirmFragment";

    private Button confirmButton;
    private Button previousButton;
    private LinearLayout infoContainer;
    private ImageView bestImage;
    private JSONObject ocrResult;
    /**
     * Starts true, so rows stay read-only unless the JSON has DisableChangeOcrResult set to false.
     */
    private boolean disableChange = true;
    /**
     * Stays 0 when the JSON has no TryTimes, which handleBackPressed and readInfoFromUi treat as
     * no retries left.
     */
    private int tryTimes;
    /**
     * Values copied from the JSON's CardInfo object, or null when it is absent. getOcrValue uses
     * it as a fallback, and readInfoFromUi refills it as the upload payload.
     */
    private Map<String, String> cardInfo;
    /**
     * Top-level keys that hold control data, images or warnings rather than card fields, so
     * populateViews builds no row for them.
     */
    private Set<String> skipKeys;
    /**
     * Row view per field key, plus a "WarnCardInfos" entry for the warning row; onResume clears
     * and refills it.
     */
    private Map<String, View> itemViews;
    /**
     * Null when the JSON has no WarnCardInfos array, and empty when the array was discarded.
     */
    private List<Integer> warnCodes;
    private WaitingOcrResultDialog waitingDialog;
    private ErrorInfoDialog errorDialog;
    private SexSelectDialog sexDialog;
    /**
     * Decides whether the Sex field is a tap-to-pick TextView (HK) or a plain EditText.
     */
    OcrRegionType ocrType;

    private void bindViews() {
        bestImage = rootView.findViewById(R.id.ekyc_ocr_best_image);
        confirmButton = rootView.findViewById(R.id.ekyc_confirm_next_btn);
        previousButton = rootView.findViewById(R.id.ekyc_previous_step_btn);
        infoContainer = rootView.findViewById(R.id.ll_ocr_info_root_view);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this::onConfirmClick);
        // Going back resets the flow state to card identification before popping this fragment.
        previousButton.setOnClickListener(v -> {
            EkycStateManager.getInstance().setCurrentState(CheckType.CARD_IDENTIFY);
            AuthFragmentManager.getInstance().popFragment();
        });
    }

    private void setSexClickListener(final TextView view) {
        view.setOnClickListener(v -> showSexSelectDialog(view, v));
    }

    private void showSexSelectDialog(final TextView view, View v) {
        // The dialog and its selection listener are created on the first tap only and reused for
        // later taps.
        if (sexDialog == null) {
            sexDialog = new SexSelectDialog(getContext());
            sexDialog.setOnSexSelectListener(value -> {
                view.setText(value);
            });
            // Full screen width, anchored to the bottom with a transparent background
            WindowManager windowManager = getActivity().getWindowManager();
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                Window window = sexDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = size.x;
                // The dialog takes 23% of the screen height, e.g. a 2000 px tall display gives 460
                // px.
                layoutParams.height = (int) (size.y * 0.23F);
                layoutParams.gravity = Gravity.BOTTOM;
                LogUtil.getInstance().error("SexSelectDialog", " layoutParams.width: " + layoutParams.width);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setAttributes(layoutParams);
            }
        }
        // Preselects whatever the row currently shows, so reopening the dialog reflects the last
        // choice.
        sexDialog.setCurrentValue(view.getText().toString());
        sexDialog.show();
    }

    /**
     * When isShow is false or the message is empty, the user sees the generic network error
     * string. Exception and HTTP details reach only the log.
     */
    private void showErrorDialog(Activity mActivity, String message, boolean isShow) {
        LogUtil.getInstance().error(LOG_TAG, message);
        // The waiting dialog is dismissed first so the error dialog is not left behind it.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        // Without an activity the error is only logged.
        if (mActivity == null)
            return;
        if (!isShow || TextUtils.isEmpty(message)) {
            message = mActivity.getString(R.string.ekyc_result_error_face_check_network_error);
        }
        // The dialog is built once; each call shows it with its own message.
        if (errorDialog == null) {
            errorDialog = new ErrorInfoDialog(mActivity, true, new ErrorDialogEventListener() {
                @Override
                public void onError() {
                    LogUtil.getInstance().error(LOG_TAG, "error onError!");
                    errorDialog.dismiss();
                }

                @Override
                public void onReTry() {
                    LogUtil.getInstance().error(LOG_TAG, "error onReTry!");
                    errorDialog.dismiss();
                }
            });
            errorDialog.adjustDialogWidthOnly(mActivity.getWindowManager());
        }
        errorDialog.openDialog(message, 0, true);
    }

    /**
     * Posts cardInfo as the OCR content, so readInfoFromUi must refill it first; the waiting
     * dialog stays up until a result or error arrives.
     */
    private void uploadOcrInfo() {
        Activity mActivity = getActivity();
        if(waitingDialog == null) {
            waitingDialog = new WaitingOcrResultDialog(mActivity);
            waitingDialog.updateInfoText(getString(R.string.ekyc_txy_wait_for_result));
            waitingDialog.adjustDialogWidth(mActivity.getWindowManager());
        }
        waitingDialog.show();
        OcrEditRequest data = new OcrEditRequest();
        data.setOcrContent(cardInfo);
        Gson gson = new Gson();
        String json = gson.toJson(data);
        String url = CommonUtil.getHost() + "/api/v1/crypt/card/ocr/edit";
        LogUtil.getInstance().debug(LOG_TAG, "uploadAllOcrInfo url: " + url);
        // The session token from the common cache is attached to the URL before the request is
        // built.
        String newUrl = CommonUtils.createUrlWithToken(url, EkycHySdkImp.getInstance().getCommonCache().getEkycToken());
        NetWorkParam netWorkParam = NetWorkParam.NetWorkParamBuilder.newBuilder().setRequestData(json).setUrl(newUrl)
                .setHttpMethod(HttpMethod.POST).setGzip(false).createNetWorkParam();
        CommonUtil.sendRequest(netWorkParam, new IJsonDataListener() {
            @Override
            public void onSuccess(String result) {
                // An empty response body is treated as a failure and shown as the generic error.
                if (TextUtils.isEmpty(result)) {
                    LogUtil.getInstance().error(LOG_TAG, "get empty string ");
                    showErrorDialog(mActivity, "get empty string \uff01", false);
                    return;
                }
                LogUtil.getInstance().debug(LOG_TAG, "result: " + result);
                OcrEditResult uploadOcrResult;
                try {
                    Gson gson = new Gson();
                    uploadOcrResult = gson.fromJson(result, OcrEditResult.class);
                    // Code 0 closes the waiting dialog and moves to face check. Any other code
                    // shows the server's message, and a parse failure shows the generic error.
                    if (uploadOcrResult.getCode() == 0) {
                        dismissWaitingDialog();
                        AuthFragmentManager.getInstance().replaceFragment(new FaceCheckFragment());
                    } else {
                        showErrorDialog(mActivity, uploadOcrResult.getMessage(), true);
                    }
                } catch (Exception e) {
                    showErrorDialog(mActivity, "change json error: " + e.getLocalizedMessage(), false);
                }
            }
            @Override
            public void onFailed(String error) {
                LogUtil.getInstance().error(LOG_TAG, "get ekyc config network error: false");
                showErrorDialog(mActivity, "send ocr info network error\uff01:" + error, false);
            }
        });
    }

    /**
     * Returns the top-level ocrResult value when it is non-empty, otherwise the CardInfo value,
     * otherwise "". E.g. a top-level "Name" of "" with CardInfo "Name" of "X" yields "X".
     */
    private String getOcrValue(String key) {
        String ret = "";
        if (ocrResult.has(key)) {
            try {
                ret = ocrResult.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }
        if (cardInfo != null && cardInfo.containsKey(key)) {
            ret = cardInfo.get(key);
        }
        return ret;
    }

    public void populateViews() {
        if (ocrResult == null) {
            LogUtil.getInstance().error(LOG_TAG, "ocrResult is null.");
            return;
        }
        // Rows appear in the order JsonUtils.sortJsonObject returns the top-level keys.
        List<String> sortedKeys = JsonUtils.sortJsonObject(ocrResult);
        for (String key : sortedKeys) {
            if (skipKeys.contains(key)) {
                continue;
            }
            View card;
            String value = getOcrValue(key);
            // HK Sex uses a display-only row, and it becomes tappable only when edits are allowed.
            if (key.equalsIgnoreCase("Sex") && ocrType == OcrRegionType.HK) {
                card = LayoutInflater.from(getActivity()).inflate(R.layout.item_ocr_info_show, infoContainer, false);
                TextView editText = card.findViewById(R.id.item_ocr_info_des);
                editText.setText(value);
                if (!disableChange) {
                    setSexClickListener(editText);
                }
            } else {
                card = LayoutInflater.from(getActivity()).inflate(R.layout.item_ocr_info_edit, infoContainer, false);
                EditText editText = card.findViewById(R.id.item_ocr_info_des);
                editText.setText(value);
                // Other fields get an EditText that is disabled and unfocusable when edits are
                // locked.
                if (disableChange) {
                    editText.setEnabled(false);
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                }
            }
            TextView title = card.findViewById(R.id.item_ocr_info_title);
            // A key with no matching string resource (-1) is shown under its raw name.
            int titleId = CommonUtil.getStringResByString(key);
            String titleStr = titleId != -1 ? getString(titleId) : key;
            title.setText(titleStr);
            itemViews.put(key, card);
            infoContainer.addView(card);
        }
        // Codes with no message resource are skipped, and each known message is followed by ";",
        // so two known codes give "A;B;". If none map, no warning row is added.
        if (warnCodes != null && warnCodes.size() > 0) {
            StringBuilder warnString = new StringBuilder();
            for (Integer item : warnCodes) {
                int id = CommonUtil.getStringResByWarnInfoCode(item);
                if (id == -1) {
                    continue;
                }
                warnString.append(getString(id));
                warnString.append(";");
            }
            String warn = warnString.toString();
            if (TextUtils.isEmpty(warn)) {
                LogUtil.getInstance().debug(LOG_TAG, "warnString is empty");
            } else {
                // The warning row is always read-only, whatever disableChange says.
                View card = LayoutInflater.from(getActivity()).inflate(R.layout.item_ocr_info_edit, infoContainer, false);
                EditText editText = card.findViewById(R.id.item_ocr_info_des);
                editText.setText(warn);
                editText.setEnabled(false);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                TextView title = card.findViewById(R.id.item_ocr_info_title);
                title.setText(getString(R.string.txy_ocr_info_warn_info));
                // Stored under "WarnCardInfos" so readInfoFromUi can recognise and skip it.
                itemViews.put("WarnCardInfos", card);
                infoContainer.addView(card);
            }
        }
        // IdCardImage gets no row but is decoded here as the image background, falling back to
        // CardInfo like any field.
        String base64Image = getOcrValue("IdCardImage");
        if (!TextUtils.isEmpty(base64Image)) {
            Bitmap bitmap = CommonUtil.base64ToBitmap(base64Image);
            bestImage.setBackground(CommonUtil.changeBitmapToDrawable(bitmap, getContext()));
        }
    }

    void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The JSON parsing and view binding below run only while rootView is still null, so a
        // recreated view keeps the state read the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ekyc_fragment_ocr_info_layout, container, false);
            ocrType = EkycStateManager.getInstance().getOcrConfig().getOcrType();
            skipKeys = new HashSet<>();
            skipKeys.add("DisableChangeOcrResult");
            skipKeys.add("TryTimes");
            skipKeys.add("ResultCode");
            skipKeys.add("IdCardImage");
            skipKeys.add("Warnings");
            skipKeys.add("WarnCardInfos");
            itemViews = new HashMap<>();
            ocrResult = EkycStateManager.getInstance().getOcrResultJson();
            try {
                // Each key is optional. A JSONException from a wrong type skips every read after
                // it, leaving those fields at their previous values.
                if (ocrResult != null && ocrResult.has("DisableChangeOcrResult")) {
                    disableChange = ocrResult.getBoolean("DisableChangeOcrResult");
                    LogUtil.getInstance().debug(LOG_TAG, "get disableChangeOcrResult\uff1a " + disableChange);
                }
                if (ocrResult != null && ocrResult.has("TryTimes")) {
                    tryTimes = ocrResult.getInt("TryTimes");
                }
                // Every CardInfo entry is read with getString, so the map holds strings only.
                if (ocrResult != null && ocrResult.has("CardInfo")) {
                    cardInfo = new HashMap<>();
                    JSONObject info = ocrResult.getJSONObject("CardInfo");
                    Iterator<String> infoKeys = info.keys();
                    while (infoKeys.hasNext()) {
                        String key = infoKeys.next();
                        String value = info.getString(key);
                        cardInfo.put(key, value);
                    }
                } else {
                    cardInfo = null;
                }
                // Codes are collected in array order. Reaching -9109 discards everything collected
                // so far and stops, so no warning row appears.
                if (ocrResult != null && ocrResult.has("WarnCardInfos")) {
                    warnCodes = new ArrayList<>();
                    warnCodes.clear();
                    JSONArray array = ocrResult.getJSONArray("WarnCardInfos");
                    for (int i = 0; i < array.length(); ++i) {
                        int code = array.getInt(i);
                        if (code == -9109) {
                            warnCodes.clear();
                            break;
                        }
                        warnCodes.add(array.getInt(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bindViews();
            bindListeners();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing both the container and itemViews before repopulating keeps one row per key.
        // Edits saved into ocrResult by readInfoFromUi reappear after a resume.
        infoContainer.removeAllViews();
        itemViews.clear();
        populateViews();
    }

    @Override
    protected void beginStage() {
        // Marks card identification as done, this stage as current, and the later stages as not
        // started.
        EkycStateManager.getInstance().setCurrentState(CheckType.INFO_CONFIRM);
        EkycStateManager.getInstance().updateFlowState(CheckType.CARD_IDENTIFY, true, false);
        EkycStateManager.getInstance().updateFlowState(CheckType.INFO_CONFIRM, false, true);
        EkycStateManager.getInstance().updateFlowState(CheckType.FACE_CHECK, false, false);
        EkycStateManager.getInstance().updateFlowState(CheckType.CHECK_RESULT, false, false);
    }

    private void readInfoFromUi() {
        // With no tries left, the previous button is relabelled as quit, matching
        // handleBackPressed's behaviour.
        if (tryTimes < 1) {
            previousButton.setText(getString(R.string.ekyc_result_quit));
        }
        if (cardInfo == null) {
            cardInfo = new HashMap<>();
        }
        // cardInfo is rebuilt only from the visible rows, so fields without a row are not sent in
        // the upload.
        cardInfo.clear();
        for (String key : itemViews.keySet()) {
            View card = itemViews.get(key);
            final String value;
            if (key.equalsIgnoreCase("Sex") && ocrType == OcrRegionType.HK) {
                TextView textView = card.findViewById(R.id.item_ocr_info_des);
                value = textView.getText().toString().trim();
            } else {
                EditText editText = card.findViewById(R.id.item_ocr_info_des);
                value = editText.getText().toString().trim();
            }
            // The warning row is read like the others but never written back, so its text never
            // enters the payload.
            if ("WarnCardInfos".equalsIgnoreCase(key)) { //warn info always is not changeable
                continue;
            }
            try {
                // Writing into ocrResult keeps the edits on screen after a resume; writing into
                // cardInfo makes them the upload content.
                ocrResult.put(key, value);
                cardInfo.put(key, value);
            } catch (JSONException e) {
                LogUtil.getInstance().debug(LOG_TAG, "getInfoFromUi: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    private void onConfirmClick(View v) {
        // When edits are locked, the values are neither read back nor uploaded.
        if (disableChange) {
            AuthFragmentManager.getInstance().replaceFragment(new FaceCheckFragment());
        } else {
            readInfoFromUi();
            // The edited JSON is saved to the state manager before the upload, so it is stored
            // even if the request fails.
            EkycStateManager.getInstance().setOcrResultJson(ocrResult);
            uploadOcrInfo();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // With no tries left, back reports error 12000 with the user-cancel message and finishes
        // the host activity.
        if (tryTimes < 1) {
            EkycHySdkImp.getInstance().callErrorCallBack(12000,
                    getString(R.string.ekyc_user_cancel_error));
            getActivity().finish();
            return true;
        }
        // If the fragment manager can pop its back stack, back is reported as handled.
        if (AuthFragmentManager.getInstance().canPopBackStack()) {
            return true;
        }
        // Otherwise the flow returns to card identification with a new CardIdentifyFragment, and
        // false is returned.
        EkycStateManager.getInstance().setCurrentState(CheckType.CARD_IDENTIFY);
        AuthFragmentManager.getInstance().replaceFragment(new CardIdentifyFragment());
        return false;
    }
}
