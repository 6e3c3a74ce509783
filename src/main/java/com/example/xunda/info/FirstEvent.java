/*
 * Carries a message string; msg has no getter, so only the type itself is readable.
 */
package com.example.xunda.info;

public class FirstEvent {
    private String msg;

    public FirstEvent(String msg) {
        this.msg = msg;
    }
}
