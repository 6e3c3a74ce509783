package com.example.xunda.activity;

/**
 * 安全检查跟进
 */
public class SafeInspectActivityGJ extends BaseActivity {
}
