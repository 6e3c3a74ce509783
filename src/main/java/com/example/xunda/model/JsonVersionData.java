/*
 * Reply wrapper whose data is a JsonVersionInfo holding a version string and a URL.
 */
package com.example.xunda.model;

public class JsonVersionData extends ResultBase {
    private JsonVersionInfo data;

    public JsonVersionInfo getData() {
        return data;
    }
}
