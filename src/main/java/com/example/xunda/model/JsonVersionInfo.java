/*
 * Read-only pair of a version string and a URL string, each returned by a getter.
 */
package com.example.xunda.model;

public class JsonVersionInfo {
    private String Version;
    private String Url;

    public String getVersion() {
        return Version;
    }

    public String getUrl() {
        return Url;
    }
}
