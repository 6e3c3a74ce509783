/*
 * Adds a list of DealInfo entries to whatever ResultBase carries; the list stays null until
 * setData is called.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonDealData extends ResultBase{
    private ArrayList<DealInfo> data;

    public ArrayList<DealInfo> getData() {
        return data;
    }

    public void setData(ArrayList<DealInfo> data) {
        this.data = data;
    }
}
