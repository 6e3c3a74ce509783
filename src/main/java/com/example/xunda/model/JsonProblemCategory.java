/*
 * Problem category that carries only a Name, readable through its getter.
 */
package com.example.xunda.model;

public class JsonProblemCategory {
    private String Name;

    public String getName() {
        return Name;
    }
}
