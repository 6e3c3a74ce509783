package com.example.xunda.activity;

/**
 * NGFE跟进
 */
public class NGFEActivityGJ extends BaseActivity {
}
