package com.example.xunda.activity;

/**
 * 地图选点
 */
public class MapViewActivity extends BaseActivity {
}
