/*
 * Read-only record of one list entry: an Id, several descriptive strings, an int Has_work and a
 * Team list of JsonProjectClasser, each returned unchanged by a getter of matching name.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonWBList {
    private String Id;
    private String Bulid_name;
    private String Bulid_address;
    private String Bulid_company;
    private String Project_manage;
    private String Fix_ty;
    private String Fix_num;
    private int Has_work;
    private ArrayList<JsonProjectClasser> Team;

    public String getId() {
        return Id;
    }

    public String getBulid_name() {
        return Bulid_name;
    }

    public String getBulid_address() {
        return Bulid_address;
    }

    public String getBulid_company() {
        return Bulid_company;
    }

    public String getProject_manage() {
        return Project_manage;
    }

    public String getFix_ty() {
        return Fix_ty;
    }

    public String getFix_num() {
        return Fix_num;
    }

    public int getHas_work() {
        return Has_work;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show in this
     * record; null when never filled.
     */
    public ArrayList<JsonProjectClasser> getTeam() {
        return Team;
    }
}
