/*
 * Extends ResultBase with a RedPointInfo data field that stays null until setData is called.
 */
package com.example.xunda.model;

public class RedPointData extends ResultBase {

    private RedPointInfo data;

    public RedPointInfo getData() {
        return data;
    }

    public void setData(RedPointInfo data) {
        this.data = data;
    }
}
