/*
 * Groups one main question heading with its child entries as public fields.
 */
package com.example.xunda.model;

import java.util.ArrayList;
import java.util.List;

public class JsonPatrolQuestion {
    //问题主分类内容
    public String Main_title;//问题大内容
    public String Main_title_explain;//问题大内容注释

    //问题主分类问题集合
    public List<JsonPatrolQuestionChildrenContent> Sub;

    //控制是否展开
    public boolean select;

    public JsonPatrolQuestion() {
        // Sub starts empty rather than null, so entries can be added right after construction.
        Sub = new ArrayList<JsonPatrolQuestionChildrenContent>();
    }
}
