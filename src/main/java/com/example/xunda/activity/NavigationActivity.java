/*
 * Shows start and end coordinates, passed as latitude/longitude extras, as two markers on an AMap
 * view. A text line gives both coordinate pairs and the straight-line distance in kilometres. The
 * resume, pause and destroy overrides forward to the MapView.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.example.xunda.R;

import java.util.ArrayList;

/**
 * 导航：当前位置（起点）到项目（终点）的路线及距离
 */
public class NavigationActivity extends BaseActivity {

    private MapView mv_navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        findViewById(R.id.ll_title_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.navigation);
        Intent intent = getIntent();
        // Missing extras default to 0, so an absent coordinate puts that point at 0,0.
        LatLng start = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
        LatLng end = new LatLng(intent.getDoubleExtra("latitude_end", 0), intent.getDoubleExtra("longitude_end", 0));
        mv_navigation = (MapView) findViewById(R.id.mv_navigation);
        // The MapView must receive onCreate with the saved state before getMap is used below.
        mv_navigation.onCreate(savedInstanceState);
        ArrayList<MarkerOptions> points = new ArrayList<>();
        // Only the start marker uses the custom map_point icon; the end marker keeps the default
        // look.
        points.add(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point)));
        points.add(new MarkerOptions().position(end));
        // The second argument moves the camera so both markers are in view.
        mv_navigation.getMap().addMarkers(points, true);
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres into distance[0]. It is the straight-line
        // distance over the earth, not a route length.
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, distance);
        ((TextView) findViewById(R.id.tv_navigation)).setText(getString(R.string.navigation_route,
                start.latitude, start.longitude, end.latitude, end.longitude, distance[0] / 1000));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mv_navigation.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv_navigation.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mv_navigation.onDestroy();
    }
}
