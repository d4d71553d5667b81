// Replacement for AMap search's PoiItem: one POI found, with its distance from the search centre in metres.
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String adCode;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String typeDes;
    private final int distance;

    /**
     * Every field is fixed in this constructor, unlike the AMap search SDK, whose public
     * constructor takes only id, point, title and snippet and uses setters for the rest.
     */
    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String adCode,
                   String provinceName, String cityName, String adName, String typeDes, int distance) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.adCode = adCode;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.typeDes = typeDes;
        this.distance = distance;
    }

    public String getPoiId() { return poiId; }
    public LatLonPoint getLatLonPoint() { return latLonPoint; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public String getAdCode() { return adCode; }
    public String getProvinceName() { return provinceName; }
    public String getCityName() { return cityName; }
    public String getAdName() { return adName; }
    public String getTypeDes() { return typeDes; }
    /** -1 when the search had no centre. */
    public int getDistance() { return distance; }
}
