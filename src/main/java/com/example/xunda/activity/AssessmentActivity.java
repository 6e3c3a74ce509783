package com.example.xunda.activity;

/**
 * 安全锦囊
 */
public class AssessmentActivity extends BaseActivity {
}
