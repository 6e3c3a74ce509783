/*
 * Extends ResultBase with one list of JsonProjectDevice entries, stored and returned by reference
 * and null until set.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonDeviceData extends ResultBase{
    private ArrayList<JsonProjectDevice> data;

    public ArrayList<JsonProjectDevice> getData() {
        return data;
    }

    public void setData(ArrayList<JsonProjectDevice> data) {
        this.data = data;
    }
}
