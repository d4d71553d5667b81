/*
 * Gson target for the face compare reply; the outer fields bind by their Java names, the nested
 * ones by the capitalized names.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Face compare result: {"code", "message", "data": {"ResultCode", "TryTimes"}}.
 */
public class CompareResult {
    private int code;
    private String message;
    private DataClass data;

    /**
     * Gson leaves data null when the reply has no data object, so check getData() for null before
     * reading its members.
     */
    public static class DataClass {
        @SerializedName("ResultCode")
        private String resultCode;
        /**
         * Stays 0 when TryTimes is absent from the reply.
         */
        @SerializedName("TryTimes")
        private int tryTimes;

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public int getTryTimes() {
            return tryTimes;
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataClass getData() {
        return data;
    }

    public void setData(DataClass data) {
        this.data = data;
    }
}
