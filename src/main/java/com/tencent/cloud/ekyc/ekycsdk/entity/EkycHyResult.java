/*
 * Success payload handed to onSuccess; it holds only the run's token, which toString also prints.
 */
package com.tencent.cloud.ekyc.ekycsdk.entity;

/***
 * 返回用户相关数据类
 */
public class EkycHyResult {

    private String ekycToken;

    public String getEkycToken() {
        return ekycToken;
    }

    public void setEkycToken(String ekycToken) {
        this.ekycToken = ekycToken;
    }

    @Override
    public String toString() {
        return "EkycHyResult{" +
                "ekycToken='" + ekycToken + '\'' +
                '}';
    }
}
