/*
 * List holder for JsonWBCallNameInfo entries; it does not extend ResultBase, so it carries no
 * result or msg.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonWBCallNameData {
    private ArrayList<JsonWBCallNameInfo> data;

    public ArrayList<JsonWBCallNameInfo> getData() {
        return data;
    }

    public void setData(ArrayList<JsonWBCallNameInfo> data) {
        this.data = data;
    }
}
