/*
 * Posted by CallNameWBFragment.move after it sets MaintenanceMeetingFragment.switchFragment.
 */
package com.example.xunda.info;

public class ThreeEvent {
    private String msg;

    public ThreeEvent(String msg) {
        this.msg = msg;
    }
}
