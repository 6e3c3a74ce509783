/*
 * Mutable pair of an int id and a list of JsonPendingList entries, with setters for both; the list
 * stays null until it is set.
 */
package com.example.xunda.model;

import java.util.List;

public class JsonPendingInfo {
    private int id;
    private List<JsonPendingList> improveList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<JsonPendingList> getImproveList() {
        return improveList;
    }

    public void setImproveList(List<JsonPendingList> improveList) {
        this.improveList = improveList;
    }
}
