// Replacement for AMap's POI search (its server can't be had here): searches the POI data file shipped beside it
// (stubs/amap/pois.tsv) by keyword, type, city, circle and page, and answers on the main thread as the SDK does.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    /** The data file: one POI a line after a header, tab-separated (see the header for the columns). */
    static final String DATA_FILE = "stubs/amap/pois.tsv";
    private static final double EARTH_RADIUS_M = 6371008.8;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageNum;
        private int pageSize = 20;

        /** Keywords may hold several alternatives split by "|"; city is a city name or adcode, or empty for all. */
        public Query(String query, String ctgr, String city) {
            this.queryString = query == null ? "" : query.trim();
            this.category = ctgr == null ? "" : ctgr.trim();
            this.city = city == null ? "" : city.trim();
        }

        public int getPageNum() { return pageNum; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
        public int getPageSize() { return pageSize; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    }

    /** A circle of radiusInMeters around center; isDistanceSort sorts the POIs nearest first. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }

    public PoiSearch(Context context, Query query) throws AMapException {
        if (!ServiceSettings.isPrivacyAgreed()) {
            throw new AMapException("privacy policy not agreed", AMapException.CODE_AMAP_CLIENT_PRIVACY_NOT_AGREED);
        }
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Searches on the main thread's queue and hands the page (or null and the error code) to the listener. */
    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        final Query searched = query;
        final SearchBound circle = bound;
        // The file read and filtering run inside this posted task on the main thread itself,
        // whereas the AMap SDK does the search off the main thread and only posts the callback
        // back.
        mainHandler.post(() -> {
            PoiResult result = null;
            int code = AMapException.CODE_AMAP_SUCCESS;
            try {
                result = search(searched, circle);
            } catch (AMapException e) {
                code = e.getErrorCode();
            }
            if (target != null) target.onPoiSearched(result, code);
        });
    }

    static PoiResult search(Query query, SearchBound bound) throws AMapException {
        String key = ServiceSettings.getInstance().getApiKey();
        if (key == null || key.trim().isEmpty()) {
            throw new AMapException("no api key", AMapException.CODE_AMAP_INVALID_USER_KEY);
        }
        boolean noFilter = query.queryString.isEmpty() && query.category.isEmpty();
        if (query.pageSize < 1 || query.pageNum < 0 || (noFilter && bound == null)
                || (bound != null && (bound.center == null || bound.radiusInMeters < 1))) {
            throw new AMapException("invalid parameter", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AMapException(e.toString(), AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION);
        }
        ArrayList<PoiItem> found = new ArrayList<>();
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            String[] f = line.split("\t", -1);
            if (f.length < 10) continue;
            // id, name, address, latitude, longitude, adcode, province, city, district, type
            LatLonPoint point = new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
            int distance = bound == null ? -1 : (int) Math.round(distance(bound.center, point));
            if (bound != null && distance > bound.radiusInMeters) continue;
            if (!query.city.isEmpty() && !f[7].startsWith(query.city) && !f[5].equals(query.city)) continue;
            if (!query.category.isEmpty() && !f[9].contains(query.category)) continue;
            if (!query.queryString.isEmpty() && !matches(query.queryString, f[1], f[2], f[9])) continue;
            found.add(new PoiItem(f[0], point, f[1], f[2], f[5], f[6], f[7], f[8], f[9], distance));
        }
        if (bound != null && bound.isDistanceSort) found.sort(Comparator.comparingInt(PoiItem::getDistance));
        int from = (int) Math.min((long) query.pageNum * query.pageSize, found.size());
        int to = (int) Math.min((long) from + query.pageSize, found.size());
        return new PoiResult(new ArrayList<>(found.subList(from, to)));
    }

    private static boolean matches(String keywords, String... fields) {
        for (String keyword : keywords.split("\\|")) {
            String word = keyword.trim().toLowerCase(Locale.ROOT);
            if (word.isEmpty()) continue;
            for (String field : fields) {
                if (field.toLowerCase(Locale.ROOT).contains(word)) return true;
            }
        }
        return false;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
