/*
 * Shows a server-rendered search page in a WebView and lets the page ask for navigation from the
 * device's current position to a chosen point. onCreate sets up the UI and then asks for fine
 * location permission; once it is granted, initMap starts a single AMap location fix, and its
 * listener stores latitude and longitude in fields. The page calls search through the JavaScript
 * object "nisearch". search checks those fields and the target, then starts NavigationActivity
 * with both coordinate pairs as extras. The right title button opens MapSearchActivity, and the
 * back key walks the WebView history first.
 */
package com.example.xunda.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.example.xunda.R;
import com.example.xunda.uitls.AlertWebChromeClient;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.NetUtils;
import com.kongzue.dialog.v3.WaitDialog;

/**
 * 目标搜索
 */

public class NISearchActivity extends BaseActivity implements View.OnClickListener{

    private WebView ni_webview;
    private LinearLayout ll_title_right;
    private TextView tv_title_name;
    /**
     * -1 means that no location fix has arrived yet; search will not navigate while either field
     * still holds it.
     */
    private double latitude = -1,longitude = -1;
    @Override
    public void onClick(View v) {
        // Only the right title button is handled here; any other view that uses this listener does
        // nothing.
        switch (v.getId()){
            case R.id.ll_title_right:
                startActivity(new Intent(this,MapSearchActivity.class));
                break;
        }
    }
    private void initEvent(){
        ll_title_right.setOnClickListener(this);
    }

    /**
     * Reached only when fine location permission is held, either directly from reqestMap or from
     * the permission result callback.
     */
    private void initMap(){
        AMapLocationClient mapLocationClient = new AMapLocationClient(this);
        mapLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // In one-shot mode the listener gets a single result, so the fields are written at most
        // once for each call to initMap.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);//设置是否返回缓存初筛后的定位结果
        mLocationOption.setMockEnable(true);//true则允许模拟位置，反之则false
        mLocationOption.setInterval(1000);//设置定位间隔
        mLocationOption.setNeedAddress(true);//设置是否返回地址信息
        mLocationOption.setHttpTimeOut(20000);//设置网络请求超时时间
        mLocationOption.setLocationCacheEnable(false);//设置是否开启缓存
        mapLocationClient.setLocationOption(mLocationOption);
        mapLocationClient.startLocation();

        //设置定位蓝点的Style
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        //自定义定位蓝点的图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point));
        //自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.argb(0,0,0,0));
        //自定义精度范围的圆形填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0,0,0,0));
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(0);
        //设置连续定位模式下的定位间隔
        myLocationStyle.interval(2000);
    }

    /**
     * Registered on the WebView as "nisearch", so page script calls nisearch.search(lat, lng) with
     * the target coordinates.
     */
    public class JavascriptHomeInterface{
        JavascriptHomeInterface(){}

        @JavascriptInterface
        public void search(double latitudeEnd,double longitudeEnd){
            // The current position is checked first, then the target. For example, search(31.2, 0)
            // after a successful fix shows the "exact" toast, and before any fix it shows the
            // "again" toast.
            if (latitude==-1 || longitude==-1){
                //当前位置尚未定位成功
                Toast.makeText(NISearchActivity.this,NISearchActivity.this.getResources().getString(R.string.again),Toast.LENGTH_SHORT).show();
            }else if(latitudeEnd==0||longitudeEnd==0){
                //目标坐标无效
                Toast.makeText(NISearchActivity.this,NISearchActivity.this.getResources().getString(R.string.exact),Toast.LENGTH_SHORT).show();
            }else {
                // NavigationActivity reads the start point from latitude/longitude and the
                // destination from latitude_end/longitude_end, all as doubles.
                Intent it = new Intent(NISearchActivity.this,NavigationActivity.class);
                it.putExtra("latitude",latitude);
                it.putExtra("longitude",longitude);
                it.putExtra("latitude_end",latitudeEnd);
                it.putExtra("longitude_end",longitudeEnd);
                startActivity(it);
            }
        }
    }

    //定位回调监听
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null result or a nonzero error code leaves the fields unchanged, so search keeps
            // showing the "again" toast.
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() ==0) {
                    //定位成功回调信息，设置相关消息
                    latitude = aMapLocation.getLatitude();//获取纬度
                    longitude = aMapLocation.getLongitude();//获取经度
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initUI(){
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText(R.string.nicx);
        ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        ni_webview = (WebView) findViewById(R.id.ni_webview);
        iv_right.setImageResource(R.mipmap.ditu);
        ni_webview.getSettings().setJavaScriptEnabled(true);
        Common.webSetting(this,ni_webview);
        // Must be added before the page loads so that page scripts can see the nisearch object.
        ni_webview.addJavascriptInterface(new JavascriptHomeInterface(),"nisearch");
        ni_webview.setWebChromeClient(new AlertWebChromeClient(this){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title bar shows the title of the current history entry; if there is none,
                // the earlier title stays.
                WebHistoryItem item = view.copyBackForwardList().getCurrentItem();
                if (item!=null){
                    tv_title_name.setText(item.getTitle());
                }
            }
        });
        ni_webview.setWebViewClient(new WebViewClient(){
            //页面加载完成的时候
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes any WaitDialog when a page finishes loading.
                WaitDialog.dismiss();
            }
            //SSL证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading here keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }

        });
        // Without a network connection only the toast is shown and no page is requested.
        if (NetUtils.isConnected(this)){
            if (Data.language.equals("chinese")){
                // Unlike the English branch only in lang; type=android is added in both cases.
                ni_webview.loadUrl(Common.apiUri+"AppSelect-ni?lang=cn&pwd="+ Data.pwd +"&u_id="+Data.u_id+"&type=android");
            }else {
                ni_webview.loadUrl(Common.apiUri+"AppSelect-ni?lang=en&pwd="+ Data.pwd +"&u_id="+Data.u_id+"&type=android");
            }
        }else {
            Toast.makeText(NISearchActivity.this,getResources().getString(R.string.network),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nisearch);
        SharedPreferences sharedPreferences = this.getSharedPreferences("UserInfo",this.MODE_PRIVATE);
        // Must be set before initUI, which uses it to choose between the cn and en URL.
        Data.language = sharedPreferences.getString("Language","chinese");
        initUI();
        initEvent();
        //动态申请定位权限
        reqestMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除WebView
        ni_webview.removeAllViews();
        //销毁WebView
        ni_webview.destroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is;
        // Back pages through the WebView history until none is left, then falls through to the
        // default handling.
        if ((keyCode==KeyEvent.KEYCODE_BACK) && ni_webview.canGoBack()){
            //按返回键返回上一个页面
            ni_webview.goBack();
            is = true;
        }else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }

    //没有定位权限时先申请，否则直接开始定位
    private void reqestMap(){
        // A nonzero result means the permission is not granted (PERMISSION_GRANTED is 0). Request
        // code 1 is the one matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(NISearchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)!=0){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }else {
            initMap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1:
                // An empty grantResults array counts as a denial. In that case only the toast is
                // shown, no fix is started, and search keeps asking the user to try again.
                if ((grantResults.length>0)&&(grantResults[0]==PackageManager.PERMISSION_GRANTED)){
                    initMap();
                }else {
                    Toast.makeText(NISearchActivity.this,getResources().getString(R.string.location),Toast.LENGTH_SHORT).show();
                }
        }
    }
}
