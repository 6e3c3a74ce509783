/*
 * Holds one record entry with a device number, station, task, two step strings and a list of
 * WBsteps, all with getters and setters. It implements Serializable, so it can be written with
 * Java object serialization.
 */
package com.example.xunda.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonWBRecordinfo implements Serializable {
    private String deviceNum;
    private String station;
    private String step;
    /**
     * Serializing this object also writes each element of the list. Every WBsteps in the list must
     * therefore be serializable, or writing throws NotSerializableException.
     */
    private ArrayList<WBsteps> stepList;
    private String submit_step;
    private String task;

    public String getDeviceNum() {
        return deviceNum;
    }

    public String getStation() {
        return station;
    }

    public String getStep() {
        return step;
    }

    public ArrayList<WBsteps> getStepList() {
        return stepList;
    }

    public String getSubmit_step() {
        return submit_step;
    }

    public String getTask() {
        return task;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setStepList(ArrayList<WBsteps> stepList) {
        this.stepList = stepList;
    }

    public void setSubmit_step(String submit_step) {
        this.submit_step = submit_step;
    }

    public void setTask(String task) {
        this.task = task;
    }
}
