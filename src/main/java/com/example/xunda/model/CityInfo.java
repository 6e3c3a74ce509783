/*
 * City entry with an Id and a Name, readable only through getters.
 */
package com.example.xunda.model;

public class CityInfo {
    private String Id;
    private String Name;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}
