/*
 * Reply wrapper whose data is one JsonUEAnswerInfo object, beside the inherited result and msg.
 */
package com.example.xunda.model;

public class JsonUEAnswerData extends ResultBase {
    private JsonUEAnswerInfo data;

    public JsonUEAnswerInfo getData() {
        return data;
    }
}
