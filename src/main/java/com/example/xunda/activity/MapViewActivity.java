/*
 * Lets the user pick a point on an AMap map and type an address for it. Once fine-location
 * permission is granted, an AMapLocationClient reports the position, which is used only while no
 * point is set. Map taps go through onMapClick, which moves the single marker and the camera. The
 * confirm button returns RESULT_OK with "address" and "LatLng", and the lifecycle overrides
 * forward to the MapView.
 */
package com.example.xunda.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.example.xunda.R;

/**
 * 地图选点：先定位到当前位置，点地图改点，填写地址后确定，
 * 返回 address 与 LatLng（"经度,纬度"）；返回键不带数据
 */
public class MapViewActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapClickListener, AMapLocationListener {

    private MapView mv_map;
    private AMap map;
    private EditText et_address;
    private LatLng latLng;//选中的点
    private AMapLocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        findViewById(R.id.ll_title_go_back).setOnClickListener(this);
        findViewById(R.id.ll_title_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.choice_address);
        ((TextView) findViewById(R.id.tv_title_right)).setText(R.string.confirm);
        et_address = (EditText) findViewById(R.id.et_address);
        mv_map = (MapView) findViewById(R.id.mv_map);
        // The MapView must receive onCreate with the saved state before getMap is called; the
        // resume, pause and destroy overrides forward the other lifecycle calls.
        mv_map.onCreate(savedInstanceState);
        map = mv_map.getMap();
        map.setOnMapClickListener(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult does not check request code 1; only the first grant
            // result decides.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            locate();
        }
    }

    private void locate() {
        // The client is created only after permission is granted, so it can still be null in
        // onDestroy.
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as a denial. The toast is shown and location never starts,
        // so a map tap is then the only way to set a point.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            Toast.makeText(this, R.string.location, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // 用户已点选的点不被定位覆盖
        if (aMapLocation.getErrorCode() == 0 && latLng == null) {
            // Passing the fix through onMapClick places the marker and moves the camera exactly as
            // a tap would.
            onMapClick(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        latLng = point;
        // clear removes the previous marker, so only one marker is ever on the map.
        map.clear();
        map.addMarker(new MarkerOptions().position(point));
        map.moveCamera(CameraUpdateFactory.changeLatLng(point));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_go_back:
                finish();
                break;
            case R.id.ll_title_right:
                String address = et_address.getText().toString().trim();
                // Without a point (no location fix and no tap) the "again" message is shown; the
                // address is checked only after that.
                if (latLng == null) {
                    Toast.makeText(this, R.string.again, Toast.LENGTH_SHORT).show();
                } else if (address.isEmpty()) {
                    Toast.makeText(this, R.string.choice_address, Toast.LENGTH_SHORT).show();
                } else {
                    Intent data = new Intent();
                    data.putExtra("address", address);
                    // Longitude comes first. For example, latitude 31.2 and longitude 121.5 give
                    // "121.5,31.2".
                    data.putExtra("LatLng", latLng.longitude + "," + latLng.latitude);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mv_map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mv_map.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mv_map.onDestroy();
        // The null check covers the case where permission was never granted. Setting the field to
        // null afterwards prevents the client from being released twice.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
