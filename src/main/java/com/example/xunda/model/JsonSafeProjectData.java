/*
 * Response wrapper with a list of JsonSafeProject entries under data.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonSafeProjectData extends ResultBase {
    private ArrayList<JsonSafeProject> data;

    public ArrayList<JsonSafeProject> getData() {
        return data;
    }
}
