/*
 * Area tree node with an Id, a Name and Sub, a list of child nodes of the same type, so areas can
 * nest to any depth.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonInnerAreaData {
    private String Id;
    private String Name;
    private ArrayList<JsonInnerAreaData> Sub;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public ArrayList<JsonInnerAreaData> getSub() {
        return Sub;
    }
}
