// Stand-in for the AMap (Gaode) location SDK (not on Maven Central): receives the fixes an AMapLocationClient reports.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation aMapLocation);
}
