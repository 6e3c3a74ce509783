/*
 * Response wrapper with a list of JsonSafePatrolPerson entries under data, plus result.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonSafePatrolPersonData extends ResultBase {
    private ArrayList<JsonSafePatrolPerson> data;

    public ArrayList<JsonSafePatrolPerson> getData() {
        return data;
    }
}
