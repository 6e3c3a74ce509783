/*
 * Response wrapper whose data list is typed as ToolsInfo entries.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonSiteData extends ResultBase {
    private ArrayList<ToolsInfo> data;

    public ArrayList<ToolsInfo> getData() {
        return data;
    }
}
