/*
 * Response wrapper with a list of JsonCompanyInfo under data.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonCompanyData extends ResultBase {
    private ArrayList<JsonCompanyInfo> data;

    public ArrayList<JsonCompanyInfo> getData() {
        return data;
    }
}
