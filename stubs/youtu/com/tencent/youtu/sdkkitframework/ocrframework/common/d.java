// Stand-in for the YouTu detection SDK's model loader: holds nothing, as the stand-in engine loads no model.
package com.tencent.youtu.sdkkitframework.ocrframework.common;

public class d {
    public static d f;

    public static synchronized d b() {
        if (f == null) {
            f = new d();
        }
        return f;
    }

    /** Unloads the models (none here). */
    public void a() {
    }
}
