/*
 * Holds the details of one project: Strings, an int, a boolean and several lists of Strings or
 * model objects, with getters and setters interleaved among the field declarations. Declaration
 * order has no effect, since Java sets up all fields before any method can run. Every list is null
 * until its setter is called except stopPhoto, which is public, has no accessors and is created
 * with each object. Accessors store and return references without copying, so a list obtained from
 * a getter is the live list inside this object.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonProjectInfo {
    private String Area;
    private String Company;
    private int Has_work;
    /**
     * List holds JsonProjectList entries, each with its own Team list, and is null until setList
     * is called.
     */
    private java.util.ArrayList<com.example.xunda.model.JsonProjectList> List;
    private String Project_manager;
    private String Subcontractor;

    /**
     * Returns the allDeviceId list declared further down. A method body may use a field declared
     * after it.
     */
    public java.util.ArrayList<java.lang.String> getAllDeviceId() {
        return allDeviceId;
    }

    public String getArea() {
        return Area;
    }

    public String getCompany() {
        return Company;
    }

    public java.util.ArrayList<java.lang.String> getDeviceId() {
        return deviceId;
    }

    /**
     * allDeviceId and deviceId are two separate lists of Strings; nothing here copies between them
     * or keeps them in step.
     */
    private ArrayList<String> allDeviceId;
    private ArrayList<String> deviceId;

    public int getHas_work() {
        return Has_work;
    }


    public java.util.ArrayList<com.example.xunda.model.JsonJSAinfo> getJsaInfo() {
        return jsaInfo;
    }

    private ArrayList<JsonJSAinfo> jsaInfo;
    /**
     * latlng is a single String, so any splitting or parsing is left to the reader.
     */
    private String latlng;

    public String getLatlng() {
        return latlng;
    }



    public java.util.ArrayList<com.example.xunda.model.JsonProjectList> getList() {
        return List;
    }

    private String projectAddress;

    public String getProjectAddress() {
        return projectAddress;
    }

    public ArrayList<String> getProjectFloor() {
        return projectFloor;
    }

    public String getProjectId() {
        return projectId;
    }

    private ArrayList<String> projectFloor;
    private String projectId;
    /**
     * projectIsChanged is read through isProjectIsChanged, following the is-prefix convention for
     * booleans, and starts false.
     */
    private boolean projectIsChanged;
    private String projectName;
    private String projectStatus;
    private ArrayList<String> projectStop;
    /**
     * projectTime, like projectStatus, is a String, so no time or state parsing happens here.
     */
    private String projectTime;

    public String getProjectName() {
        return projectName;
    }

    public String getProjectStatus() {
        return projectStatus;
    }

    public ArrayList<String> getProjectStop() {
        return projectStop;
    }

    public String getProjectTime() {
        return projectTime;
    }

    public String getProject_manager() {
        return Project_manager;
    }

    public ArrayList<String> getProject_ty() {
        return project_ty;
    }


    private ArrayList<String> project_ty;
    private String question_Id;

    public String getQuestion_Id() {
        return question_Id;
    }


    public String getStopEv() {
        return stopEv;
    }


    public String getSubcontractor() {
        return Subcontractor;
    }

    public String getTeamLeader() {
        return teamLeader;
    }

    public String getTeamLeaderId() {
        return teamLeaderId;
    }

    private String stopEv;
    private String teamLeader;
    private String teamLeaderId;


    public boolean isProjectIsChanged() {
        return projectIsChanged;
    }


    /**
     * Stores the given list as is, so the caller and this object share it.
     */
    public void setAllDeviceId(java.util.ArrayList<java.lang.String> allDeviceId) {
        this.allDeviceId = allDeviceId;
    }

    /**
     * Capitalised fields such as Area are assigned without this., since the parameter names differ
     * in case.
     */
    public void setArea(String area) {
        Area = area;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public void setDeviceId(java.util.ArrayList<java.lang.String> deviceId) {
        this.deviceId = deviceId;
    }

    public void setHas_work(int has_work) {
        Has_work = has_work;
    }

    public void setJsaInfo(java.util.ArrayList<com.example.xunda.model.JsonJSAinfo> jsaInfo) {
        this.jsaInfo = jsaInfo;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public void setList(java.util.ArrayList<com.example.xunda.model.JsonProjectList> list) {
        List = list;
    }

    public void setProjectAddress(String projectAddress) {
        this.projectAddress = projectAddress;
    }

    /**
     * stopPhoto is public and created with the object. Unlike the other lists it is not null at
     * first, and callers add to it directly.
     */
    public ArrayList<String> stopPhoto = new ArrayList<String>();


    public void setProjectFloor(ArrayList<String> projectFloor) {
        this.projectFloor = projectFloor;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * Setting the flag only stores it; no other field reacts to the change.
     */
    public void setProjectIsChanged(boolean projectIsChanged) {
        this.projectIsChanged = projectIsChanged;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectStatus(String projectStatus) {
        this.projectStatus = projectStatus;
    }

    public void setProjectStop(ArrayList<String> projectStop) {
        this.projectStop = projectStop;
    }

    public void setProjectTime(String projectTime) {
        this.projectTime = projectTime;
    }

    public void setProject_manager(String project_manager) {
        Project_manager = project_manager;
    }

    public void setProject_ty(ArrayList<String> project_ty) {
        this.project_ty = project_ty;
    }

    public void setQuestion_Id(String question_Id) {
        this.question_Id = question_Id;
    }

    public void setStopEv(String stopEv) {
        this.stopEv = stopEv;
    }

    public void setSubcontractor(String subcontractor) {
        Subcontractor = subcontractor;
    }

    public void setTeamLeader(String teamLeader) {
        this.teamLeader = teamLeader;
    }

    public void setTeamLeaderId(String teamLeaderId) {
        this.teamLeaderId = teamLeaderId;
    }
}
