// Stand-in for the AMap (Gaode) location SDK (not on Maven Central): the location client.
// startLocation() reports, on the main thread, the platform LocationManager's last known fix (GPS, else NETWORK)
// of the application context; error code 12 without location permission, 13 when there is no fix.
// stopLocation() drops a report not yet delivered; onDestroy() also forgets the listener.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context context;
    private AMapLocationListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored here, unlike the AMap client, which applies settings such as once-only
     * mode and the interval.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(locate());
                }
            }
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        AMapLocation location;
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (fix != null) {
                return new AMapLocation(fix);
            }
            location = new AMapLocation("lbs");
            location.errorCode = 13;
            location.errorInfo = "no location fix";
        } catch (SecurityException e) {
            location = new AMapLocation("lbs");
            location.errorCode = 12;
            location.errorInfo = "no location permission";
        }
        return location;
    }
}
