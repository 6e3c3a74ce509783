/*
 * Mutable record of one patrol observation: tour person and site strings, watch details, addtime,
 * evaluate, patrol_id, the answered questions and the added questions. Both lists start empty, so
 * items can be added without a null check.
 */
package com.example.xunda.model;

import java.util.ArrayList;
import java.util.List;

public class JsonPatrolObserveData {
    public String tour_id;
    public String tour_name;
    public String tour_idc;
    public String tour_area;
    public String tour_company;
    public String tour_business_type;
    public String tour_remote_area;
    public String site_id;
    public String site_name;
    public String watch_name;
    public String watch_company;
    public String watch_area;
    public String addtime;
    public String evaluate;
    public int patrol_id;
    public List<JsonPatrolQuestion> patrolQuestions = new ArrayList<>();
    public List<JsonPatrolAddedQuestion> patrolAddedQuestionList = new ArrayList<>();
}
