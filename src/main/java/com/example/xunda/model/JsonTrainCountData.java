/*
 * Reply wrapper holding its payload as an unparsed string in data, beside the inherited result and
 * msg.
 */
package com.example.xunda.model;

public class JsonTrainCountData extends ResultBase {
    private String data;

    public String getData() {
        return data;
    }
}
