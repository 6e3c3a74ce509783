/*
 * Reply wrapper whose data field is a raw string, alongside the inherited result and msg.
 */
package com.example.xunda.model;

public class JsonSubmitData extends ResultBase {
    private String data;

    public String getData() {
        return data;
    }
}
