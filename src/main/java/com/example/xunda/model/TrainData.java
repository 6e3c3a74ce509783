/*
 * Carries a list of TrainInfo records in data on top of ResultBase; data stays null until setData.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class TrainData extends ResultBase {
    private ArrayList<TrainInfo> data;

    public ArrayList<TrainInfo> getData() {
        return data;
    }

    public void setData(ArrayList<TrainInfo> data) {
        this.data = data;
    }

}
