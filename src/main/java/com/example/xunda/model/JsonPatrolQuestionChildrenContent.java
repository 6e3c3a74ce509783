/*
 * Sub-section of a question, with a title, an explanation and an Item list that starts empty.
 */
package com.example.xunda.model;

import java.util.ArrayList;
import java.util.List;

public class JsonPatrolQuestionChildrenContent {
    public String Sub_title;
    public String Sub_title_explain;
    public List<JsonPatrolQuestionItem> Item = new ArrayList<>();
}
