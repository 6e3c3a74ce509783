/*
 * Adds a list of JsonPersonInfo, stored and returned by reference, to whatever ResultBase carries.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonPersonData extends ResultBase {
    private ArrayList<JsonPersonInfo> data;

    public ArrayList<JsonPersonInfo> getData() {
        return data;
    }

    public void setData(ArrayList<JsonPersonInfo> data) {
        this.data = data;
    }
}
