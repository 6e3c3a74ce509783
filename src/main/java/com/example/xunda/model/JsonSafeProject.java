/*
 * Describes one project as five String attributes and a list of JsonSubcontractor entries, each
 * with a plain getter and setter. The list is reached through getSubcontractor and
 * setSubcontractor even though the field is named Subc.
 */
package com.example.xunda.model;

import java.util.List;

public class JsonSafeProject {
    private String Address;
    private String Id;
    private String Manager;
    private String Phone;
    private String Project_name;
    /**
     * It is never initialised here, so getSubcontractor returns null until setSubcontractor runs.
     * The list is stored and returned by reference.
     */
    private List<JsonSubcontractor> Subc;

    public String getAddress() {
        return Address;
    }

    public String getId() {
        return Id;
    }

    public String getManager() {
        return Manager;
    }

    public String getPhone() {
        return Phone;
    }

    public String getProject_name() {
        return Project_name;
    }

    public List<JsonSubcontractor> getSubcontractor() {
        return Subc;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setManager(String manager) {
        Manager = manager;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setProject_name(String project_name) {
        Project_name = project_name;
    }

    public void setSubcontractor(List<JsonSubcontractor> list) {
        this.Subc = list;
    }
}
