// Stand-in for the YouTu detection SDK's framework facade (native engine): only the members the OCR kit calls.
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

public class f {
    public static String d = "YtSDKKitFramework";
    private static final f instance = new f();

    /** Framework types; the detector config holds one JSON object per type (see h.b). */
    public enum c { YT_FW_UNKNOWN, YT_FW_OCR_TYPE }

    public static f a() {
        return instance;
    }
}
