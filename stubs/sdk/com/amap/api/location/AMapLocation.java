// Stand-in for AMap location's AMapLocation: a position from Android's LocationManager, with the
// province, city and codes of the nearest gazetteer place (empty when none lies within 100 km), or
// an error code (0 = a position) when there is no position to give.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.Gazetteer;

public class AMapLocation extends Location {
    static final int ERROR_NO_PERMISSION = 1;
    static final int ERROR_NO_POSITION = 2;
    private static final double AREA_RADIUS = 100_000;

    private final int errorCode;
    private String province = "";
    private String city = "";
    private String cityCode = "";
    private String adCode = "";

    AMapLocation(Location location) {
        super(location);
        errorCode = 0;
        Gazetteer.Place p = Gazetteer.nearest(location.getLatitude(), location.getLongitude());
        if (p != null && Gazetteer.distance(location.getLatitude(), location.getLongitude(), p.lat, p.lng) <= AREA_RADIUS) {
            province = p.province;
            city = p.city;
            cityCode = p.citycode;
            adCode = p.adcode;
        }
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
