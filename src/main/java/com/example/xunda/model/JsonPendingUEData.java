/*
 * Response wrapper holding one JsonPendingUEInfo under data.
 */
package com.example.xunda.model;

public class JsonPendingUEData extends ResultBase {
    private JsonPendingUEInfo data;

    public JsonPendingUEInfo getData() {
        return data;
    }
}
