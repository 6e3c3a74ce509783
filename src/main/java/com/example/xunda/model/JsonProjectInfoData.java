/*
 * Response wrapper holding one JsonProjectInfo under data.
 */
package com.example.xunda.model;

public class JsonProjectInfoData extends ResultBase {
    private JsonProjectInfo data;

    public JsonProjectInfo getData() {
        return data;
    }
}
