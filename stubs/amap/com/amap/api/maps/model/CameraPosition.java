// Stand-in for the AMap (Gaode) map SDK (not on Maven Central): where the map looks: the centre (target) and the zoom level.
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
