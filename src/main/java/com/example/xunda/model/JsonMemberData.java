/*
 * Response wrapper with a list of JsonMemberInfo under data.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonMemberData extends ResultBase {
    private ArrayList<JsonMemberInfo> data;

    public ArrayList<JsonMemberInfo> getData() {
        return data;
    }
}
