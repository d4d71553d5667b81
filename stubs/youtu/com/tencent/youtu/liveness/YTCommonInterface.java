// Stand-in for the YouTu detection SDK's licence entry point (native, licensed): it never authorises.
package com.tencent.youtu.liveness;

public class YTCommonInterface {
    /** The licence service can't be had here: every licence is refused with code -1 (0 would mean authorised). */
    public static int initAuthByAssets(String licenseAssetName, String password) {
        return -1;
    }
}
