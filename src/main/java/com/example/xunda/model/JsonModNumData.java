/*
 * Reply to AppHandle-getModNums; ImproveActionFragment reads its JsonModNumInfo only when result
 * is 1.
 */
package com.example.xunda.model;

public class JsonModNumData extends ResultBase {
    private JsonModNumInfo data;

    public JsonModNumInfo getData() {
        return data;
    }
}
