/*
 * Public-field record of an extra question with its own title and an answer code.
 */
package com.example.xunda.model;

public class JsonPatrolAddedQuestion {
    public String ext_title;
    public int ext_answer;//1合格 2不合格
}
