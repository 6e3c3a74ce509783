package com.example.xunda.activity;

/**
 * 员工评估
 */
public class GoEvaluateActivity extends BaseActivity {
}
