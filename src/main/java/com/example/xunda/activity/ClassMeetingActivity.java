package com.example.xunda.activity;

/**
 * 班前会
 */
public class ClassMeetingActivity extends BaseActivity {
}
