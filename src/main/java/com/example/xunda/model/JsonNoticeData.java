/*
 * Response wrapper with a list of JsonNoticeInfo under data.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonNoticeData extends ResultBase {
    private ArrayList<JsonNoticeInfo> data;

    public ArrayList<JsonNoticeInfo> getData() {
        return data;
    }
}
