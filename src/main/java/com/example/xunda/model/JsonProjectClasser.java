/*
 * Entry with an Id and a Tname plus Dev, the list of JsonProjectDevice items grouped under it.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonProjectClasser {
    private String Id;
    private String Tname;
    private ArrayList<JsonProjectDevice> Dev;

    public String getId() {
        return Id;
    }

    public String getTname() {
        return Tname;
    }

    public ArrayList<JsonProjectDevice> getDev() {
        return Dev;
    }
}
