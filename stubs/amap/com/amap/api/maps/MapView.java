// Stand-in for AMap's MapView (native renderer, not run here): a plain view holding one AMap and its lifecycle.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        map.created = true;
    }

    public void onResume() {
        map.resumed = true;
    }

    /** A destroyed map fires no more camera callbacks. */
    public void onDestroy() {
        map.resumed = false;
        map.created = false;
    }
}
