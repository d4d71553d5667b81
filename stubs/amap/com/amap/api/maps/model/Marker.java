// Stand-in for AMap's Marker (the renderer is not run here): a marker on the map and its position.
package com.amap.api.maps.model;

public class Marker {
    private LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
