/*
 * Posted by SafeInspectFragment after it sets SafeInspectTwoActivity.fragmentShow.
 */
package com.example.xunda.info;

public class TwoEvent {
    private String msg;

    public TwoEvent(String msg) {
        this.msg = msg;
    }
}
