/*
 * Shared singleton for the OCR run's settings and progress: the requested and current OCR types,
 * the token and request id used when polling, the polling wait and limit, the serialized
 * credentials and action, and a set of seen keys. ApplyListener writes the token and polling
 * values here and GetResultTask reads them on each poll, so values carry over between runs until
 * they are overwritten.
 */
package com.tencent.cloud.ekyc.ekycsdk.ocr;

import com.google.gson.annotations.SerializedName;
import com.tencent.ocr.sdk.common.OcrType;

import java.util.HashSet;
import java.util.Set;

public class OcrSettings {

    /**
     * ocrType and currentOcrType are kept separately; both start as COMMON_OCR.
     */
    private OcrType ocrType = OcrType.COMMON_OCR;
    private OcrType currentOcrType = OcrType.COMMON_OCR;
    private String requestId = "";
    private String cardVerificationToken = "";
    /**
     * The SerializedName values are the JSON keys Gson uses when this class is read or written
     * with Gson.
     */
    @SerializedName("action")
    private String action;
    /**
     * Wait between polls, in the unit ApplyListener stores (the server value times 1000); the
     * default is 3000.
     */
    private long pollingWaitTime = 3000;
    private int pollingCount = 0;
    @SerializedName("secret_id")
    private String secretId = "";
    @SerializedName("secret_key")
    private String secretKey = "";
    @SerializedName("temp_token")
    private String tempToken = "";
    /**
     * The default limit of 10 is replaced when the apply response gives one.
     */
    private int maxPollingTimes = 10;
    /**
     * Created on the first add and null until then; containsSeenKey treats null as an empty set.
     */
    private Set<String> seenKeys;

    /**
     * The holder idiom creates the one instance on first use without explicit locking.
     */
    private static final class InstanceHolder {
        static final OcrSettings INSTANCE = new OcrSettings();
    }

    public static OcrSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setOcrType(OcrType ocrType) {
        this.ocrType = ocrType;
    }

    public void addSeenKey(String key) {
        // Creating the set and adding to it happen under the class lock. containsSeenKey reads
        // under the same lock.
        synchronized (OcrSettings.class) {
            if (seenKeys == null) {
                seenKeys = new HashSet<>();
            }
            seenKeys.add(key);
        }
    }

    public boolean containsSeenKey(String key) {
        // Takes the same class lock as addSeenKey, so it never sees the set half-created.
        synchronized (OcrSettings.class) {
            if (seenKeys == null) {
                return false;
            }
            return seenKeys.contains(key);
        }
    }

    public OcrType getCurrentOcrType() {
        return currentOcrType;
    }

    public void setCurrentOcrType(OcrType currentOcrType) {
        this.currentOcrType = currentOcrType;
    }

    public OcrType getOcrType() {
        return ocrType;
    }

    public void incrementPollingCount() {
        // Only resetPollingCount, called on every start, sets the count back.
        pollingCount += 1;
    }

    public void resetPollingCount() {
        pollingCount = 0;
    }

    public String getAction() {
        return action;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCardVerificationToken() {
        return cardVerificationToken;
    }

    public void setCardVerificationToken(String cardVerificationToken) {
        this.cardVerificationToken = cardVerificationToken;
    }

    public long getPollingWaitTime() {
        return pollingWaitTime;
    }

    public void setPollingWaitTime(long pollingWaitTime) {
        this.pollingWaitTime = pollingWaitTime;
    }

    public int getMaxPollingTimes() {
        return maxPollingTimes;
    }

    public void setMaxPollingTimes(int maxPollingTimes) {
        this.maxPollingTimes = maxPollingTimes;
    }

    public int getPollingCount() {
        return pollingCount;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getTempToken() {
        return tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

}
