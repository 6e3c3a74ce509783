package com.example.xunda.activity;

/**
 * 巡查观察第二步
 */
public class PatrolObserveTwoActivity extends BaseActivity {
}
