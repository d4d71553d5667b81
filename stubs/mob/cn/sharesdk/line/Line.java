// Stand-in for ShareSDK's Line platform (Mob, not served here): through the LINE app.
package cn.sharesdk.line;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Line extends Platform {
    public static final String NAME = "Line";

    public Line(Context context) {
        super(context, NAME, "jp.naver.line.android");
    }
}
