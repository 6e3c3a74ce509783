/*
 * Mutable holder of eight String fields and a public list of image path strings. The Strings go
 * through getters and setters, while imgPath is reached directly.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonJSAinfo {
    private String submit_status;
    private String stop;
    private String floor;
    private String status;
    private String time;
    private String content;
    private String deviceId;
    private String mp3;

    /**
     * Public and created empty, so it is not null on a new instance and callers add to it
     * directly. No getter or setter exists for it.
     */
    public ArrayList<String> imgPath = new ArrayList<>();


    public String getSubmit_status() {
        return submit_status;
    }

    public void setSubmit_status(String submit_status) {
        this.submit_status = submit_status;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * mp3 is kept as a plain String; this class neither loads nor checks what it refers to.
     */
    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }
}
