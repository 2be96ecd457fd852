// Stand-in for AMap search's GeocodeSearch (AMap's servers can't be reached here). It answers from the
// gazetteer (core.Gazetteer), later on the main thread as the service would, with rCode 1000:
// geocode = the places the address names; regeocode = the nearest place's area, with its street and
// name only when it lies within the query's radius, and empty beyond 100 km (no known area).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Gazetteer;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    /** Coordinates in AMap's own system (GCJ-02), the only one the gazetteer holds. */
    public static final String AMAP = "amap";
    private static final double AREA_RADIUS = 100_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        handler.post(() -> {
            List<Gazetteer.Place> found = Gazetteer.geocode(query.getLocationName(), query.getCity());
            if (listener == null) return;
            if (found == null) {
                listener.onGeocodeSearched(null, Gazetteer.FAILURE);
                return;
            }
            List<GeocodeAddress> addresses = new ArrayList<>();
            for (Gazetteer.Place p : found) addresses.add(new GeocodeAddress(new LatLonPoint(p.lat, p.lng)));
            listener.onGeocodeSearched(new GeocodeResult(addresses), Gazetteer.SUCCESS);
        });
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(() -> {
            LatLonPoint point = query.getPoint();
            List<Gazetteer.Place> all = Gazetteer.places();
            Gazetteer.Place p = Gazetteer.nearest(point.getLatitude(), point.getLongitude());
            if (listener == null) return;
            if (all == null) {
                listener.onRegeocodeSearched(null, Gazetteer.FAILURE);
                return;
            }
            RegeocodeAddress address;
            double d = p == null ? Double.MAX_VALUE : Gazetteer.distance(point.getLatitude(), point.getLongitude(), p.lat, p.lng);
            if (d <= query.getRadius()) {
                address = new RegeocodeAddress(p.province, p.city, p.district, p.township, p.street, p.name);
            } else if (d <= AREA_RADIUS) {
                address = new RegeocodeAddress(p.province, p.city, p.district, "", "", "");
            } else {
                address = new RegeocodeAddress("", "", "", "", "", "");
            }
            listener.onRegeocodeSearched(new RegeocodeResult(address), Gazetteer.SUCCESS);
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
