/*
 * Holds one pending UE report: the submitter's id and name, the add time, the witness, the event
 * object, place and type, what happened, the party's sex and age, the unit, equipment and
 * punishment, the submission text, and two lists of picture paths. Only Status, Submit_back_info
 * and the two picture lists have setters, so those are the fields local code can change.
 */
package com.example.xunda.model;

import java.util.ArrayList;
import java.util.List;

public class JsonPendingUEInfo {
    private String Id;
    private String Submit_id;
    private String Status;
    private String Submit_name;
    private String Addtime;
    private String Witness;
    private String Event_object;
    private String Event_place;
    private String Happen;
    private String Event_type;
    private String Party;
    private String Sex;
    private String Age;
    private String Unit;
    private String Equipment;
    private String Punish;
    private String Submit_back_info;
    /**
     * Starts as an empty string rather than null and has no setter.
     */
    private String Submit_info = "";
    /**
     * Both lists start empty. The setters swap in a new list object, so a reference fetched
     * earlier keeps pointing at the old list.
     */
    private List<String> PicPath = new ArrayList<>();
    private List<String> Submit_pic = new ArrayList<>();

    public String getId() {
        return Id;
    }

    public String getSubmit_id() {
        return Submit_id;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getSubmit_name() {
        return Submit_name;
    }

    public String getAddtime() {
        return Addtime;
    }

    public String getWitness() {
        return Witness;
    }

    public String getEvent_object() {
        return Event_object;
    }

    public String getEvent_place() {
        return Event_place;
    }

    public String getHappen() {
        return Happen;
    }

    public String getEvent_type() {
        return Event_type;
    }

    public String getParty() {
        return Party;
    }

    public String getSex() {
        return Sex;
    }

    public String getAge() {
        return Age;
    }

    public String getUnit() {
        return Unit;
    }

    public String getEquipment() {
        return Equipment;
    }

    public String getPunish() {
        return Punish;
    }

    public String getSubmit_back_info() {
        return Submit_back_info;
    }

    public void setSubmit_back_info(String submit_back_info) {
        Submit_back_info = submit_back_info;
    }

    public String getSubmit_info() {
        return Submit_info;
    }

    /**
     * Returns the held list itself, so adding to the result changes this record.
     */
    public List<String> getPicPath() {
        return PicPath;
    }

    public void setPicPath(List<String> picPath) {
        PicPath = picPath;
    }

    public List<String> getSubmit_pic() {
        return Submit_pic;
    }

    public void setSubmit_pic(List<String> submit_pic) {
        Submit_pic = submit_pic;
    }
}
