/*
 * Response wrapper holding one JsonPendingDetailInfo under data.
 */
package com.example.xunda.model;

public class JsonPendingDetailData extends ResultBase {
    private JsonPendingDetailInfo data;

    public JsonPendingDetailInfo getData() {
        return data;
    }
}
