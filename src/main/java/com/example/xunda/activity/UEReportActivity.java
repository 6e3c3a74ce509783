package com.example.xunda.activity;

/**
 * UE报告
 */
public class UEReportActivity extends BaseActivity {
}
