// Stand-in for AMap's AMap (the renderer is not run here): keeps camera, language and markers, and fires the
// camera-change callbacks on the main thread after each camera move, as the renderer does once the frame is drawn
// (only while its MapView is created and resumed).
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final String CHINESE = "zh_cn";
    public static final String ENGLISH = "en";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    /** The renderer's start camera: Beijing at zoom 10. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private String mapLanguage = CHINESE;
    private boolean myLocationEnabled;
    private OnCameraChangeListener onCameraChangeListener;
    boolean created;
    boolean resumed;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only the flag is stored here; in the AMap SDK, turning this on also shows the my-location
     * layer and starts locating.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public String getMapLanguage() {
        return mapLanguage;
    }

    /** Only {@link #CHINESE} and {@link #ENGLISH} are map languages; anything else is ignored. */
    public void setMapLanguage(String language) {
        if (CHINESE.equals(language) || ENGLISH.equals(language)) mapLanguage = language;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition position = update.apply(cameraPosition);
        cameraPosition = position;
        mainHandler.post(() -> {
            OnCameraChangeListener listener = onCameraChangeListener;
            if (listener == null || !resumed) return;
            listener.onCameraChange(position);
            listener.onCameraChangeFinish(position);
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Every marker ever added is returned, wherever the camera is, unlike the AMap SDK, which
     * lists only the markers inside the visible screen area.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }
}
