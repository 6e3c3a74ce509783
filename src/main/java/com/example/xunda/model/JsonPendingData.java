/*
 * Response wrapper with a list of JsonPendingList entries under data.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonPendingData extends ResultBase {
    private ArrayList<JsonPendingList> data;

    public ArrayList<JsonPendingList> getData() {
        return data;
    }
}
