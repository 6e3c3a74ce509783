package com.example.xunda.activity;

/**
 * NGFE关闭
 */
public class NGFEActivityGB extends BaseActivity {
}
