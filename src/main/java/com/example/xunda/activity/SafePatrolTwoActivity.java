package com.example.xunda.activity;

/**
 * 安全巡查第二步
 */
public class SafePatrolTwoActivity extends BaseActivity {
}
