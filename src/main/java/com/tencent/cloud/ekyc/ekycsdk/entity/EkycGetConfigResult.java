/*
 * Gson shape of a config response: a code, a message, and a data object holding the CardOCRConfig.
 * The code stays -1 and the message stays empty until parsing sets them.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

import com.google.gson.annotations.SerializedName;

public class EkycGetConfigResult {

    public class DataClass {
        @SerializedName("CardOCRConfig")
        public CardOCRConfig cardOCRConfig;
    }

    private int code = -1;
    private DataClass data;
    private String message = "";

    public int getCode() {
        return code;
    }

    public DataClass getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataClass data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
