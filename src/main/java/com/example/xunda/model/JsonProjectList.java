/*
 * Holds one project entry: an address, id, name and manager, an int Has_work and a Team list of
 * JsonProjectClasser, each with a plain getter and setter.
 */
package com.example.xunda.model;

public class JsonProjectList {
    private String Address;
    /**
     * Has_work is an int, so it reads 0 both when unset and when set to 0.
     */
    private int Has_work;
    private String Id;
    private String Name;
    private String Project_manager;
    private java.util.ArrayList<com.example.xunda.model.JsonProjectClasser> Team;

    public String getAddress() {
        return Address;
    }

    public int getHas_work() {
        return Has_work;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getProject_manager() {
        return Project_manager;
    }

    public java.util.ArrayList<com.example.xunda.model.JsonProjectClasser> getTeam() {
        return Team;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setHas_work(int has_work) {
        Has_work = has_work;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setProject_manager(String project_manager) {
        Project_manager = project_manager;
    }

    /**
     * Stores the given Team list by reference, so the caller and this object share later edits.
     */
    public void setTeam(java.util.ArrayList<com.example.xunda.model.JsonProjectClasser> team) {
        Team = team;
    }
}
