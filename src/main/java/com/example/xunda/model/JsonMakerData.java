/*
 * Response wrapper with a list of JsonMakerInfo under data.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonMakerData extends ResultBase {
    private ArrayList<JsonMakerInfo> data;

    public ArrayList<JsonMakerInfo> getData() {
        return data;
    }
}
