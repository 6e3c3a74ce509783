/*
 * Question payload with an Id, a flat Question list and four grouped lists; each list stays null
 * until something fills it.
 */
package com.example.xunda.model;

import java.util.List;

public class JsonPatrolQuestionContent {
    public int Id;
    public List<JsonPatrolQuestion> Question;
    //安全检查按四个分组下发
    public List<JsonPatrolQuestion> Question_1;
    public List<JsonPatrolQuestion> Question_2;
    public List<JsonPatrolQuestion> Question_3;
    public List<JsonPatrolQuestion> Question_4;
}
