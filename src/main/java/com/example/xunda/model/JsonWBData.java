/*
 * Reply wrapper whose data is a single JsonWBInfo, beside the inherited result and msg.
 */
package com.example.xunda.model;

public class JsonWBData extends ResultBase {
    private JsonWBInfo data;

    public JsonWBInfo getData() {
        return data;
    }
}
