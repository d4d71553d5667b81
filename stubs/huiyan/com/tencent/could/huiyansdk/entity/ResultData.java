// Stand-in for the HuiYan liveness SDK's raw result (the SDK isn't served).
package com.tencent.could.huiyansdk.entity;

public class ResultData {
    /** The compare server's JSON reply. */
    public String response;
}
