/*
 * Mutable holder for roll-call rows; unlike the response wrappers, it has a setter and no
 * ResultBase parent.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonCallNameData {
    private ArrayList<JsonCallNameInfo> data;

    public ArrayList<JsonCallNameInfo> getData() {
        return data;
    }

    public void setData(ArrayList<JsonCallNameInfo> data) {
        this.data = data;
    }
}
