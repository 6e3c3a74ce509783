/*
 * Extends ResultBase with a single list of JsonLeaderInfo entries, which stays null until setData
 * replaces it.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonLeaderData extends ResultBase {
    private ArrayList<JsonLeaderInfo> data;

    public ArrayList<JsonLeaderInfo> getData() {
        return data;
    }

    public void setData(ArrayList<JsonLeaderInfo> data) {
        this.data = data;
    }
}
