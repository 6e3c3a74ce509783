/*
 * Response wrapper with a list of JsonPatrolObservePerson entries under data, plus result.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonPatrolObservePersonData extends ResultBase {
    private ArrayList<JsonPatrolObservePerson> data;

    public ArrayList<JsonPatrolObservePerson> getData() {
        return data;
    }
}
