package com.example.xunda.activity;

/**
 * UE报告跟进
 */
public class UEReportActivityGJ extends BaseActivity {
}
