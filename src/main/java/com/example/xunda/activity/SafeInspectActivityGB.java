package com.example.xunda.activity;

/**
 * 安全检查关闭
 */
public class SafeInspectActivityGB extends BaseActivity {
}
