/*
 * Response wrapper holding a list of CityInfo under data, alongside ResultBase's fields.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class CityData extends ResultBase {
    private ArrayList<CityInfo> data;

    public ArrayList<CityInfo> getData() {
        return data;
    }
}
