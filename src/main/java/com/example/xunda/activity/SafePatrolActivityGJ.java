package com.example.xunda.activity;

/**
 * 安全巡查跟进
 */
public class SafePatrolActivityGJ extends BaseActivity {
}
