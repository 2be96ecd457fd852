// Stand-in for AMap location's AMapLocationClientOption: the settings the app passes. The stand-in
// client always reports the device's latest known position, so they change nothing.
package com.amap.api.location;

public class AMapLocationClientOption {
    public void setLocationMode(AMapLocationMode locationMode) {
    }

    public void setLocationPurpose(AMapLocationPurpose locationPurpose) {
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public enum AMapLocationPurpose {
        SignIn
    }
}
