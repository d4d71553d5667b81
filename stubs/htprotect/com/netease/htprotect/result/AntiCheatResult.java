// Stand-in for Netease HTProtect's AntiCheatResult (the anti-cheat device SDK is not served here): a token request's
// outcome.
package com.netease.htprotect.result;

public class AntiCheatResult {
    public static final int OK = 200;
    public static final int NOT_INIT = 201;
    public static final int PARAM_ERROR = 202;

    public String token;
    public int code;
    public String codeStr;
    public String businessId;

    public AntiCheatResult(String token, int code, String codeStr, String businessId) {
        this.token = token;
        this.code = code;
        this.codeStr = codeStr;
        this.businessId = businessId;
    }
}
