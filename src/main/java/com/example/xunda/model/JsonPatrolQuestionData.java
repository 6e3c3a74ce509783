/*
 * Response wrapper holding one JsonPatrolQuestionContent under data.
 */
package com.example.xunda.model;

public class JsonPatrolQuestionData extends ResultBase {
    private JsonPatrolQuestionContent data;

    public JsonPatrolQuestionContent getData() {
        return data;
    }
}
