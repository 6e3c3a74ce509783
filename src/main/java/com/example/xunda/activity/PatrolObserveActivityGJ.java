package com.example.xunda.activity;

/**
 * 巡查观察跟进
 */
public class PatrolObserveActivityGJ extends BaseActivity {
}
