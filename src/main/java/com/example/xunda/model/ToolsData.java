/*
 * Carries a list of ToolsInfo items in data on top of ResultBase; data stays null until setData.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class ToolsData extends ResultBase {
    private ArrayList<ToolsInfo> data;


    public ArrayList<ToolsInfo> getData() {
        return data;
    }

    public void setData(ArrayList<ToolsInfo> data) {
        this.data = data;
    }
}
