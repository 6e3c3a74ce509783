/*
 * Wraps a single list of FourListInfo entries, which stays null until setFour_list stores one by
 * reference.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class ProjectFourInfo {
    private ArrayList<FourListInfo> four_list;

    public ArrayList<FourListInfo> getFour_list() {
        return four_list;
    }

    public void setFour_list(ArrayList<FourListInfo> four_list) {
        this.four_list = four_list;
    }
}
