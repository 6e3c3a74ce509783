// Stand-in for the AMap (Gaode) map SDK (not on Maven Central): a marker on the map, with an object the app hangs on it.
package com.amap.api.maps.model;

public class Marker {

    private final MarkerOptions options;
    private Object object;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
