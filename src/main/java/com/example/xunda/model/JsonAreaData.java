/*
 * Response wrapper whose data is a list of top-level JsonInnerAreaData nodes.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonAreaData extends ResultBase {
    private ArrayList<JsonInnerAreaData> data;

    public ArrayList<JsonInnerAreaData> getData() {
        return data;
    }
}
