// Stand-in for the AMap (Gaode) map SDK (not on Maven Central): the map view. No tiles are drawn: it is a plain
// FrameLayout that shows each marker's icon where it stands relative to the camera (a marker's icon is a child
// view; clicking it calls OnMarkerClickListener) and hands a tap on the map to OnMapClickListener with the point
// tapped (the camera centre when clicked without a touch). Nothing to start or release in the lifecycle calls.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private LatLng tapped;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    // 屏幕像素 / 经纬度（简单的等距投影）
    private double scale() {
        // Zoom 10 gives 256 × 1024 / 360 ≈ 728 px per degree; the SDK projects with Mercator.
        return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
    }

    void placeMarkers() {
        removeAllViews();
        CameraPosition camera = map.getCameraPosition();
        for (final Marker marker : map.markers) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            ImageView iconView = new ImageView(getContext());
            BitmapDescriptor icon = marker.getOptions().getIcon();
            if (icon == null) {
                iconView.setImageResource(android.R.drawable.star_big_on);
            } else if (icon.getBitmap() != null) {
                iconView.setImageBitmap(icon.getBitmap());
            } else {
                iconView.setImageResource(icon.getResourceId());
            }
            iconView.setTranslationX((float) ((p.longitude - camera.target.longitude) * scale()));
            iconView.setTranslationY((float) ((camera.target.latitude - p.latitude) * scale()));
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map.onMarkerClickListener != null) {
                        map.onMarkerClickListener.onMarkerClick(marker);
                    }
                }
            });
            addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag's lift counts as a tap and pans nothing; in the SDK a drag pans the map.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LatLng target = map.getCameraPosition().target;
            tapped = new LatLng(target.latitude - (event.getY() - getHeight() / 2f) / scale(),
                    target.longitude + (event.getX() - getWidth() / 2f) / scale());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        LatLng point = tapped != null ? tapped : map.getCameraPosition().target;
        tapped = null;
        if (map.onMapClickListener != null) {
            map.onMapClickListener.onMapClick(point);
            return true;
        }
        return handled;
    }
}
