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

    /** The renderer draws, and so reports camera changes, only once the map is created and resumed. */
    public void onResume() {
        map.resumed = map.created;
    }

    public void onDestroy() {
        map.resumed = false;
        map.created = false;
    }
}
