// Stand-in for the YouTu detection SDK's config names: the JSON key of each framework type's settings.
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import java.util.HashMap;
import java.util.Map;

public class h {
    public static String a = "YtSDKKitConfig";
    public static Map<f.c, String> b = new HashMap<>();

    static {
        b.put(f.c.YT_FW_UNKNOWN, "unknown");
        b.put(f.c.YT_FW_OCR_TYPE, "ocr");
    }
}
