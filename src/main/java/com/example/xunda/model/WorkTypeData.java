/*
 * Carries a list of WorkTypeInfo entries in data on top of ResultBase; data stays null until
 * setData.
 */
package com.example.xunda.model;

import java.util.ArrayList;

/**
 * 工种
 */
public class WorkTypeData extends ResultBase {
    private ArrayList<WorkTypeInfo> data;


    public ArrayList<WorkTypeInfo> getData() {
        return data;
    }

    public void setData(ArrayList<WorkTypeInfo> data) {
        this.data = data;
    }
}
