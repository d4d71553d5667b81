// Stand-in for the YouTu detection SDK's network state: the stand-in engine never goes online (0).
package com.tencent.youtu.sdkkitframework.ocrframework.net;

public class a {
    public static int b = 0;
}
