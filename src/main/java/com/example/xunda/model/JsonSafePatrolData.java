/*
 * Carries one safety patrol record as public fields that are read and written directly, with no
 * accessors. Only patrolQuestion starts non-null, as an empty list, and question_count is a
 * separate int that is not tied to its size.
 */
package com.example.xunda.model;

import java.util.ArrayList;
import java.util.List;

public class JsonSafePatrolData {
    public int ty;
    public String age;
    public String elevator_exp_year;
    public int specific_count;
    public String person;
    public String p_object;
    public String patrol_name;
    public String schindler_exp_year;
    public String patrol_idc;
    public String business_type;
    public String patrol_pid;
    public String addtime;
    public String evaluate;
    public String place_name;
    public String Mod_time;
    public int question_count;
    public String patrol_id;
    public String place_id;
    public List<JsonPatrolQuestion> patrolQuestion = new ArrayList<>();
}
