/*
 * Response wrapper with a list of JsonProblemCategory entries under data.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonProblemData extends ResultBase {
    private ArrayList<JsonProblemCategory> data;

    public ArrayList<JsonProblemCategory> getData() {
        return data;
    }
}
