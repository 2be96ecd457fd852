// Stand-in for AMap location's AMapLocationListener (AMap's location service can't be had here).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
