// Stand-in for AMap location's AMapLocationClient (AMap's location service can't be had here). Each
// startLocation asks Android's LocationManager for the newest last known position (GPS or network)
// and reports it to the listener on the main thread; with none, or without the location permission,
// it reports an AMapLocation carrying an error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        AMapLocationListener l = listener;
        if (l != null) l.onLocationChanged(locate());
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return new AMapLocation(AMapLocation.ERROR_NO_POSITION);
        Location newest = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return new AMapLocation(AMapLocation.ERROR_NO_PERMISSION);
        }
        return newest == null ? new AMapLocation(AMapLocation.ERROR_NO_POSITION) : new AMapLocation(newest);
    }
}
