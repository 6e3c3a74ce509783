/*
 * Shows a map screen that lists the user's managed cities, loads project markers for the chosen
 * information type and city, and searches projects by name. onCreate sets up the map and views and
 * asks for fine location before starting positioning. It then requests the city list, whose
 * success sets cid to the first city and triggers the first marker load. The fields ty and cid
 * carry the current type and city into every request, and choosing either from the bottom menus
 * reloads the markers. Tapping a marker opens an action menu, while typed text fills a drop-down
 * of matching projects.
 */
package com.example.xunda.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.R;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.model.CityData;
import com.example.xunda.model.CityInfo;
import com.example.xunda.model.JsonMakerData;
import com.example.xunda.model.JsonMakerInfo;
import com.example.xunda.model.SearchInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.GetUtil;
import com.example.xunda.uitls.NetUtils;
import com.example.xunda.uitls.PostUtil;
import com.example.xunda.widget.BubbleTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * describe：地图筛选界面
 */

public class MapSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Host view for the map; this activity forwards its onCreate, onResume, onPause and onDestroy
     * to it.
     */
    private MapView mMapView;
    /**
     * Created only by initMap, so it stays null when location permission is refused; onDestroy
     * checks for that.
     */
    private AMapLocationClient mlocationClient;
    private AMap map;

    /**
     * Last successful location fix, written by mLocationListener. A value of 0 means no fix yet,
     * and both the locate button and navigation do nothing while either coordinate is 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Read from the UserInfo preferences in onCreate with default "chinese"; any other value
     * selects English for requests and map labels.
     */
    private String language;
    private SharedPreferences sp;
    /**
     * addMaker reassigns this to each marker layout it inflates, so after drawing it holds the
     * last one; the marker click handler passes it to popupWindow, whose id picks the menu.
     */
    private View view;

    /**
     * Parallel arrays filled by getCitys: names[i] is shown in the city menu and ids[i] becomes
     * cid when that row is chosen.
     */
    private String[] names;
    private String[] ids;
    private RelativeLayout rl_search_choose;
    private TextView tv_search_choose;
    private RelativeLayout rl_search_city;
    private TextView tv_search_city;
    private RelativeLayout rl_search;

    /**
     * Type code sent as ty and compared with each marker's own type; the type menu maps sglx
     * entries 0 to 3 to "1" to "4".
     */
    private String ty = "1";//巡查展示的信息
    /**
     * Selected city id; null until getCitys succeeds.
     */
    private String cid;

    /**
     * pop holds the bottom menu built by setPopupWindow, popWindow the search-result drop-down
     * built by setPopupWindow_evaluate.
     */
    private PopupWindow pop;
    private PopupWindow popWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);
        mMapView = (MapView) findViewById(R.id.mv_search);
        // The saved state must reach the MapView before getMap returns a usable map controller.
        mMapView.onCreate(savedInstanceState);
        map = mMapView.getMap();
        map.setTrafficEnabled(true);//显示实时路况图层
        map.setMapType(AMap.MAP_TYPE_NORMAL);// 设置为普通模式
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        language = sp.getString("Language", "chinese");
        Intent intent = getIntent();
        String weibo = intent.getStringExtra("WEIBO");
        // Must run after map is set, since it installs the camera listener on it.
        initUI();
        reqestMap();
        // When the WEIBO extra is present its value replaces ty, and the label is set to the
        // second sglx entry whatever that value is; this follows initUI because tv_search_choose
        // is assigned there.
        if (weibo != null) {
            ty = weibo;
            String[] array = getResources().getStringArray(R.array.sglx);
            tv_search_choose.setText(array[1]);
        }
        //初始化数据
        getCitys();
    }

    /**
     * 获取城市列表
     */
    private void getCitys() {
        // On success the first city becomes the default selection and its markers are loaded;
        // onHttpError is empty, so a failure leaves cid null and no markers drawn.
        GetUtil util = new GetUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int code, String result, String url) {
                CityData cityData = new CityData();
                cityData = new Gson().fromJson(result, CityData.class);
                // Only result code 1 is handled, and the code reads data.get(0), so it expects at
                // least one city.
                if (cityData.result == 1) {
                    ArrayList<CityInfo> data = cityData.getData();
                    tv_search_city.setText(data.get(0).getName());//默认第一个
                    cid = data.get(0).getId();//默认第一个城市id
                    names = new String[data.size()];
                    ids = new String[data.size()];
                    // For cities A with id 7 and B with id 9 this gives names {A, B} and ids {7,
                    // 9}.
                    for (int i = 0; i < data.size(); i++) {
                        names[i] = data.get(i).getName();
                        ids[i] = data.get(i).getId();
                    }
                    if (NetUtils.isConnected(MapSearchActivity.this)) {
                        inLoadData(ty);
                    } else {
                        Toast.makeText(MapSearchActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onHttpError(int code, int error, String msg) {

            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("u_id", Data.u_id);
        map.put("pwd", Data.pwd);
        // This request reads Data.language, while the other requests read the language field
        // loaded from preferences.
        if (Data.language.equals("chinese")) {
            map.put("lang", "cn");
        } else {
            map.put("lang", "en");
        }
        util.Get("AppSelect-getMyManageCityList", map);
    }

    /**
     * 数据搜索
     */
    private void getSearchData(final String search) {
        // A successful search feeds two outputs: a drop-down of every returned project and a
        // redraw of markers limited to the current type.
        PostUtil util = new PostUtil(this, new HttpCallback() {
            @Override
            public void onHttpSuccess(int code, String result, String url) {
                Gson gson = new Gson();
                JsonMakerData data = new JsonMakerData();
                data = gson.fromJson(result, JsonMakerData.class);
                if (data.result == 1) {
                    ArrayList<JsonMakerInfo> listData = data.getData();
                    ArrayList<SearchInfo> list = new ArrayList<>();
                    for (int i = 0; i < listData.size(); i++) {
                        SearchInfo searchInfo = new SearchInfo();
                        searchInfo.setName(listData.get(i).getName());
                        searchInfo.setAddress(listData.get(i).getAddress());
                        // lat_lng holds "longitude,latitude", so index 1 is the latitude:
                        // "116.40,39.90" gives LatLng(39.90, 116.40).
                        String[] lat_lng = listData.get(i).getLat_lng().split(",");
                        LatLng latLng = new LatLng(Double.parseDouble(lat_lng[1]), Double.parseDouble(lat_lng[0]));
                        double latitude = latLng.latitude;
                        double longitude = latLng.longitude;
                        searchInfo.setLatitude(latitude);
                        searchInfo.setLongitude(longitude);
                        list.add(searchInfo);
                    }
                    // popupWindow_config replaces any open list. The text watcher dismisses any open
                    // list before each request, so this call normally shows the fresh results.
                    popupWindow_config(rl_search, list);
                    //绘制标记
                    ArrayList<JsonMakerInfo> list2 = data.getData();
                    if (list2 != null) {
                        ArrayList<JsonMakerInfo> list3 = new ArrayList<>();
                        for (int i = 0; i < list2.size(); i++) {
                            //只加载当前类型的标记
                            if (list2.get(i).getTy().equals(ty)) {
                                // Only entries whose own type equals ty are kept; with ty "2" an
                                // entry of type "1" is left out even if the server returned it.
                                list3.add(list2.get(i));
                            }
                        }
                        // addMaker clears the map first, so afterwards only the matching search
                        // results of this type are drawn.
                        addMaker(list3);
                    }
                }
            }

            @Override
            public void onHttpError(int code, int error, String msg) {

            }
        });
        // Same endpoint and parameters as inLoadData, except name carries the typed text instead
        // of an empty string.
        HashMap<String, String> hashMap = new HashMap<>();
        // 个人id、验证信息、信息类型、城市id、搜索内容
        hashMap.put("u_id", Data.u_id);
        hashMap.put("pwd", Data.pwd);
        hashMap.put("type", "android");
        hashMap.put("ty", ty);//信息类型，默认第一个
        hashMap.put("cid", cid);//城市id，默认第一个
        hashMap.put("name", search);//搜索内容
        if (language.equals("chinese")) {
            hashMap.put("lang", "cn");
        } else {
            hashMap.put("lang", "en");
        }
        util.Post("AppSelect-getMyProject", hashMap);

    }

    /**
     * Wires the back, locate, type and city clicks, the search box watcher and the camera
     * listener.
     */
    private void initUI() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll.setOnClickListener(this);
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_search_choose = (TextView) findViewById(R.id.tv_search_choose);
        tv_search_city = (TextView) findViewById(R.id.tv_search_city);
        EditText et_search = (EditText) findViewById(R.id.et_search);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search_choose = (RelativeLayout) findViewById(R.id.rl_search_choose);
        rl_search_city = (RelativeLayout) findViewById(R.id.rl_search_city);
        Button btn_show = (Button) findViewById(R.id.btn_show);
        btn_show.setOnClickListener(this);
        rl_search_choose.setOnClickListener(this);
        rl_search_city.setOnClickListener(this);
        tv_title_name.setText(R.string.dtcx);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke first closes any showing result list, so results for the previous
                // text do not stay on screen.
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                // Clearing the box sends no request and leaves the list closed.
                if (s.length() > 0) {
                    getSearchData(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // After each pan or zoom ends, the camera centre is saved to UserInfo as the
                // strings lat and lon; apply writes asynchronously.
                double latitude = cameraPosition.target.latitude;
                double longitude = cameraPosition.target.longitude;
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("lat", String.valueOf(latitude));
                edit.putString("lon", String.valueOf(longitude));
                edit.apply();
            }
        });
    }

    /**
     * Row adapter for the search drop-down; each row shows a project's name and address.
     */
    private class SearchAddressAdapter extends BaseAdapter {
        private ArrayList<SearchInfo> list;
        private Context context;

        private SearchAddressAdapter(ArrayList<SearchInfo> list, Context context) {
            this.list = list;
            this.context = context;
        }


        @Override
        public int getCount() {
            // A null list displays as an empty list.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_search_address, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_search_name);
            TextView tv_address = (TextView) view.findViewById(R.id.tv_search_address);
            if (list != null) {
                tv_name.setText(list.get(position).getName());
                tv_address.setText(list.get(position).getAddress());
            }
            return view;
        }
    }

    /**
     * 加载maker
     */
    private void inLoadData(final String ty) {
        // Checks connectivity itself, so the type and city menus also get the network toast when
        // offline.
        if (NetUtils.isConnected(MapSearchActivity.this)) {
            PostUtil util = new PostUtil(MapSearchActivity.this, new HttpCallback() {
                @Override
                public void onHttpSuccess(int code, String result, String url) {
                    Gson gson = new Gson();
                    JsonMakerData data = new JsonMakerData();
                    data = gson.fromJson(result, JsonMakerData.class);
                    if (data.result == 1) {
                        ArrayList<JsonMakerInfo> list = data.getData();
                        if (list != null) {
                            ArrayList<JsonMakerInfo> list3 = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                // Same type filter as in getSearchData, e.g. with ty "3" only
                                // entries whose getTy() is "3" become markers.
                                if (list.get(i).getTy().equals(ty)) {
                                    list3.add(list.get(i));
                                }
                            }
                            addMaker(list3);
                        }
                    }
                }

                @Override
                public void onHttpError(int code, int error, String msg) {

                }
            });
            HashMap<String, String> hashMap = new HashMap<>();
            // 个人id、验证信息、信息类型、城市id、搜索内容
            hashMap.put("u_id", Data.u_id);
            hashMap.put("pwd", Data.pwd);
            hashMap.put("type", "android");
            hashMap.put("ty", ty);//信息类型，默认第一个
            hashMap.put("cid", cid);//城市id，默认第一个
            // An empty name asks for every project of the type and city rather than a search.
            hashMap.put("name", "");//搜索内容
            if (language.equals("chinese")) {
                hashMap.put("lang", "cn");
            } else {
                hashMap.put("lang", "en");
            }
            util.Post("AppSelect-getMyProject", hashMap);
        } else {
            Toast.makeText(MapSearchActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化地图定位
     */
    private void initMap() {
        // Called only once fine location permission is held, from reqestMap or
        // onRequestPermissionsResult.
        mlocationClient = new AMapLocationClient(this);
        mlocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = null;
        mLocationOption = new AMapLocationClientOption();
        // One-shot high-accuracy fix using the latest result, cache off, address lookup on and a
        // 20000 ms network timeout.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setMockEnable(true);
        mLocationOption.setInterval(1000);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setHttpTimeOut(20000);
        mLocationOption.setLocationCacheEnable(false);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();//启动定位
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(5);
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        // Turns on the map's own location dot; this is separate from the client above, whose
        // result fills latitude and longitude.
        map.setMyLocationStyle(myLocationStyle);
        map.setMyLocationEnabled(true);
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//地图放大缩小按钮设置
        uiSettings.setScaleControlsEnabled(false);//比例尺设置
        uiSettings.setLogoPosition(1);//Logo位置设置
        uiSettings.setScrollGesturesEnabled(true);//手动拖动地图
        uiSettings.setRotateGesturesEnabled(false);//旋转手势
        // Map labels follow the same language setting as the requests.
        if (language.equals("chinese")) {
            map.setMapLanguage("zh_cn");
        } else {
            map.setMapLanguage("en");
        }
    }

    /**
     * Coordinates are stored only for error code 0; failures are logged and the previous values, 0
     * at start, remain.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * 在地图上打点的方法
     */
    private void addMaker(ArrayList<JsonMakerInfo> jsonMakerInfoArrayList) {
        // Removes everything drawn before, so each call shows exactly the given list.
        map.clear();
        ArrayList<MarkerOptions> makerOptions = new ArrayList<>();
        for (int i = 0; i < jsonMakerInfoArrayList.size(); i++) {
            // Each marker gets its own inflated layout, later turned into its icon bitmap.
            view = LayoutInflater.from(MapSearchActivity.this).inflate(R.layout.maker_item, null);
            BubbleTextView maker_name_red = (BubbleTextView) view.findViewById(R.id.maker_name);
            BubbleTextView maker_name_green = (BubbleTextView) view.findViewById(R.id.maker_name_green);
            TextView num = (TextView) view.findViewById(R.id.maker_num);
            // A count of 0 shows the red name bubble and red circle, any other count the green
            // ones; check_nums 3 gives a green marker labelled "3".
            if (jsonMakerInfoArrayList.get(i).getCheck_nums() == 0) {
                maker_name_red.setText(jsonMakerInfoArrayList.get(i).getName());
                maker_name_green.setVisibility(View.GONE);
                num.setBackgroundResource(R.drawable.round_red);
            } else {
                maker_name_green.setText(jsonMakerInfoArrayList.get(i).getName());
                maker_name_red.setVisibility(View.GONE);
                num.setBackgroundResource(R.drawable.round_green);
            }
            num.setText(String.valueOf(jsonMakerInfoArrayList.get(i).getCheck_nums()));
            // Color.alpha(0) is 0, a fully transparent colour, so only the bubble and circle
            // appear in the bitmap.
            view.setBackgroundColor(Color.alpha(0));
            Bitmap bitmap = convertViewToBitmap(view);
            String lat_lng = jsonMakerInfoArrayList.get(i).getLat_lng();
            Log.e("zy", "addMaker: " + i + jsonMakerInfoArrayList.get(i).getName() + jsonMakerInfoArrayList.get(i).getId());
            // Same "longitude,latitude" order as the search results: split[0] is longitude,
            // split[1] latitude.
            String[] split = lat_lng.split(",");
            // 0 lng //1 lat
            double lng = Double.parseDouble(split[0]);
            double lat = Double.parseDouble(split[1]);
            LatLng latLng = new LatLng(lat, lng);
            Log.e("zy", "end: " + lat_lng);
            makerOptions.add(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(latLng));
        }
        // Markers come back in the order of the options, so index i matches entry i of the input
        // list, which setObject attaches for the click handler.
        ArrayList<Marker> markers = map.addMarkers(makerOptions, true);
        if (markers != null) {
            for (int i = 0; i < markers.size(); i++) {
                JsonMakerInfo jsonMakerInfo = jsonMakerInfoArrayList.get(i);
                markers.get(i).setObject(jsonMakerInfo);
            }
        }

        // The listener is set again on every redraw; only the latest one handles clicks.
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // marker对象被点击时回调的接口
                // 返回 true 则表示接口已响应事件，否则返回false
                JsonMakerInfo jsonMakerInfo = (JsonMakerInfo) marker.getObject();
                // Reads back the entry attached with setObject and opens the action menu;
                // returning false also lets the map run its default click handling.
                popupWindow(view, jsonMakerInfo);
                return false;
            }
        });
    }

    /**
     * Renders a view that is not attached to any window: UNSPECIFIED measuring lets it take its
     * natural size, layout applies that size, and only then does the drawing cache produce a
     * bitmap of those dimensions; without these steps the view has zero size.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Null when positioning was never started because permission was refused.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in reqestMap.
        switch (requestCode) {
            case 1: {
                // An interrupted request gives empty results, which falls into the toast branch
                // and starts no positioning.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                } else {
                    Toast.makeText(MapSearchActivity.this, getResources().getString(R.string.location), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * 请求定位/建图权限
     */
    private void reqestMap() {
        // Starts positioning at once when permission is already held; otherwise
        // onRequestPermissionsResult decides.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            initMap();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_go_back:
                finish();
                break;
            case R.id.btn_show://定位
                // Zooms to 13 and centres on the last fix; before any fix arrives the button does
                // nothing.
                if (latitude != 0 && longitude != 0) {
                    map.moveCamera(CameraUpdateFactory.zoomTo(13f));
                    map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
                }
                break;
            case R.id.rl_search_choose://车位查询
                // Both menus go through popupWindow with a null entry; the view's id decides which
                // list is shown.
                popupWindow(rl_search_choose, null);
                break;
            case R.id.rl_search_city://城市List
                popupWindow(rl_search_city, null);
                break;
            default:
                break;
        }
    }

    /**
     * maker点击响应
     */
    private void popupWindow(View view, JsonMakerInfo makerInfo) {
        // Works as a toggle: a showing menu is only dismissed on this call, otherwise a new menu
        // is built and shown at the bottom of the window.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        } else {
            setPopupWindow(view.getId(), makerInfo);
            pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 展示搜索到的地址列表
     */
    private void popupWindow_config(View view, ArrayList<SearchInfo> list) {
        // A result list that is already showing is dismissed and replaced with the fresh results.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        // popWindow is rebuilt for every result list and dropped down under the search bar.
        setPopupWindow_evaluate(list);
        popWindow.showAsDropDown(view);
    }

    /**
     * 里面马克点的popwindow
     */
    private void setPopupWindow(final int id, final JsonMakerInfo makerInfo) {
        // Builds pop for one of three menus chosen by id; any other id leaves an empty list.
        View contentView = LayoutInflater.from(MapSearchActivity.this).inflate(R.layout.popupwindow_maker, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_choice);
        String[] items = new String[0];
        switch (id) {
            case R.id.fl_maker://
                items = getResources().getStringArray(R.array.maker);
                break;
            case R.id.rl_search_choose:
                items = getResources().getStringArray(R.array.sglx);
                break;
            case R.id.rl_search_city:
                items = names;
                break;
            default:
                break;
        }
        listView.setAdapter(new PopupWindowAdapter(MapSearchActivity.this, items));
        // Choices are later matched by their text against the resource arrays, not by position
        // alone.
        final String[] list_array = items;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                switch (id) {
                    case R.id.fl_maker:
                        String[] maker = getResources().getStringArray(R.array.maker);
                        // Options are compared with entries 0 to 3 of the maker array: 0 starts
                        // navigation, 1 and 2 open the project's two web pages, 3 opens the
                        // inspection screen with the whole entry.
                        if (list_array[position].equals(maker[0])) {
                            if (!NetUtils.isConnected(MapSearchActivity.this)) {
                                Toast.makeText(MapSearchActivity.this, getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Navigation needs both a current fix and a destination whose parsed
                            // coordinates, in "longitude,latitude" order, are both nonzero.
                            if (latitude != 0 && longitude != 0) {
                                String lat_lng_end = makerInfo.getLat_lng();
                                String[] split = lat_lng_end.split(",");
                                double latitude_end = Double.parseDouble(split[1]);
                                double longitude_end = Double.parseDouble(split[0]);
                                if (latitude_end == 0 || longitude_end == 0) {
                                    Toast.makeText(MapSearchActivity.this, getResources().getString(R.string.exact), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(MapSearchActivity.this, NavigationActivity.class);
                                    intent.putExtra("latitude", latitude);
                                    intent.putExtra("longitude", longitude);
                                    intent.putExtra("latitude_end", latitude_end);
                                    intent.putExtra("longitude_end", longitude_end);
                                    intent.putExtra("map", "map");
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(MapSearchActivity.this, getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
                            }
                        } else if (list_array[position].equals(maker[1])) {
                            Intent intent = new Intent(MapSearchActivity.this, QueryResultActivity.class);
                            intent.putExtra("WBURL", makerInfo.getMtg_h5());
                            startActivity(intent);
                        } else if (list_array[position].equals(maker[2])) {
                            Intent intent = new Intent(MapSearchActivity.this, QueryResultActivity.class);
                            intent.putExtra("WBURL", makerInfo.getIns_h5());
                            startActivity(intent);
                        } else if (list_array[position].equals(maker[3])) {
                            Intent intent = new Intent(MapSearchActivity.this, SafeInspectActivity.class);
                            intent.putExtra("makerInfo", makerInfo);
                            startActivity(intent);
                        }
                        break;
                    case R.id.rl_search_choose:
                        tv_search_choose.setText(list_array[position]);
                        String[] array = getResources().getStringArray(R.array.sglx);
                        // A label outside the first four sglx entries leaves ty unchanged, though
                        // the label is still updated and markers reloaded.
                        if (list_array[position].equals(array[0])) {
                            ty = "1";
                        } else if (list_array[position].equals(array[1])) {
                            ty = "2";
                        } else if (list_array[position].equals(array[2])) {
                            ty = "3";
                        } else if (list_array[position].equals(array[3])) {
                            ty = "4";
                        }
                        inLoadData(ty);
                        break;
                    case R.id.rl_search_city:
                        tv_search_city.setText(list_array[position]);
                        // position indexes the ids array built alongside names in getCitys.
                        cid = ids[position];
                        inLoadData(ty);
                        break;
                    default:
                        break;
                }
                // Nulling pop after closing makes the next popupWindow call build a fresh menu
                // rather than toggle.
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                    pop = null;
                }
            }
        });
        // Focusable, with a semi-transparent grey background (alpha 0x7D), so the popup takes
        // input focus and closes on touches outside it.
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ColorDrawable colorDrawable = new ColorDrawable(0x7DC0C0C0);
        pop.setBackgroundDrawable(colorDrawable);
        // Touches reaching the content root also close and clear the menu; returning false leaves
        // the event unconsumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                    pop = null;
                }
                return false;
            }
        });
        pop.setTouchable(true);
        // This interceptor returns false, so no touch is filtered out.
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 输入的搜索结果列表
     */
    private void setPopupWindow_evaluate(final ArrayList<SearchInfo> list) {
        // popWindow is left non-focusable, as PopupWindow is by default, so the search box keeps
        // focus and typing continues while results show.
        View contentView = LayoutInflater.from(MapSearchActivity.this).inflate(R.layout.popupwindow_maker, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_choice);
        SearchAddressAdapter adapter = new SearchAddressAdapter(list, MapSearchActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A result with 0 in either coordinate only closes the list; otherwise the map
                // zooms to 16 and centres on it.
                if (0 != list.get(position).getLatitude() && 0 != list.get(position).getLongitude()) {
                    map.moveCamera(CameraUpdateFactory.zoomTo(16f));
                    map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(list.get(position).getLatitude(), list.get(position).getLongitude())));
                }
                popWindow.dismiss();
                //收软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the decor view's window token once a result is chosen.
                if (null != imm) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ColorDrawable colorDrawable = new ColorDrawable(0x7DC0C0C0);
        popWindow.setBackgroundDrawable(colorDrawable);
    }
}
