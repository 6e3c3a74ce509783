/*
 * Gathers the details of one project as private fields, each with a getter and setter: text
 * attributes, several lists of strings, a list of JsonWBList entries and a list of
 * JsonWBRecordinfo records. Only stopPhoto is created empty; every other list stays null until its
 * setter runs, so callers must check for null or set it first. Setters store lists by reference
 * and getters return the same objects, so a change made on either side is shared. No field is
 * derived from another.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class JsonWBInfo {
    private String projectId;
    private String project_manager;
    /**
     * project_ty is a list, while project_type below is a single String. The two are separate and
     * nothing keeps them in step.
     */
    private ArrayList<String> project_ty;
    private String projectName;
    private String projectNum;
    private String project_type;
    private String projectAddress;
    private String projectTime;
    /**
     * deviceId and allDeviceId are independent lists, and nothing here makes deviceId a subset of
     * allDeviceId.
     */
    private ArrayList<String> deviceId;
    private ArrayList<String> allDeviceId;
    private ArrayList<String> projectStop;
    private ArrayList<String> projectNo;
    /**
     * projectFloor is a list, distinct from the String project_floor further down, and each has
     * its own accessors.
     */
    private ArrayList<String> projectFloor;
    private String stopEv;
    /**
     * Unlike the other lists, it is public, created empty and has no getter or setter.
     */
    public ArrayList<String> stopPhoto = new ArrayList<>();
    private String projectStatus;
    private String Company;
    /**
     * team_Leader, Tname and teamLeaderId are three separate fields, each with its own setter.
     */
    private String team_Leader;
    private String Tname;
    private String latlng;
    private String Area;
    private String Idc;
    private String teamLeaderId;
    /**
     * Java allows List as a field name; code reaches this field through getList and setList.
     */
    private ArrayList<JsonWBList> List;
    private ArrayList<JsonWBRecordinfo> recordList;
    private String question_Id;
    private String project_floor;
    /**
     * It is an int here and defaults to 0, whereas JsonSafeInspectData keeps has_work as a String.
     */
    private int has_work;
    /**
     * It defaults to false, and its getter uses the is prefix that JavaBeans tools expect for a
     * boolean.
     */
    private boolean projectIsChanged;

    public ArrayList<String> getAllDeviceId() {
        return allDeviceId;
    }

    public String getArea() {
        return Area;
    }

    public String getCompany() {
        return Company;
    }

    public ArrayList<String> getDeviceId() {
        return deviceId;
    }

    public int getHas_work() {
        return has_work;
    }

    public String getIdc() {
        return Idc;
    }

    public String getLatlng() {
        return latlng;
    }

    public ArrayList<JsonWBList> getList() {
        return List;
    }

    public String getProjectAddress() {
        return projectAddress;
    }

    public ArrayList<String> getProjectFloor() {
        return projectFloor;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public ArrayList<String> getProjectNo() {
        return projectNo;
    }

    public String getProjectNum() {
        return projectNum;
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

    public String getProject_floor() {
        return project_floor;
    }

    public String getProject_manager() {
        return project_manager;
    }

    public ArrayList<String> getProject_ty() {
        return project_ty;
    }

    public String getProject_type() {
        return project_type;
    }

    public String getQuestion_Id() {
        return question_Id;
    }

    public ArrayList<JsonWBRecordinfo> getRecordList() {
        return recordList;
    }

    public String getStopEv() {
        return stopEv;
    }

    public String getTeamLeaderId() {
        return teamLeaderId;
    }

    public String getTeam_Leader() {
        return team_Leader;
    }

    public String getTname() {
        return Tname;
    }

    public boolean isProjectIsChanged() {
        return projectIsChanged;
    }

    public void setAllDeviceId(ArrayList<String> allDeviceId) {
        this.allDeviceId = allDeviceId;
    }

    public void setArea(String area) {
        Area = area;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public void setDeviceId(ArrayList<String> deviceId) {
        this.deviceId = deviceId;
    }

    public void setHas_work(int has_work) {
        this.has_work = has_work;
    }

    public void setIdc(String idc) {
        Idc = idc;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public void setList(ArrayList<JsonWBList> list) {
        List = list;
    }

    public void setProjectAddress(String projectAddress) {
        this.projectAddress = projectAddress;
    }

    public void setProjectFloor(ArrayList<String> projectFloor) {
        this.projectFloor = projectFloor;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectIsChanged(boolean projectIsChanged) {
        this.projectIsChanged = projectIsChanged;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectNo(ArrayList<String> projectNo) {
        this.projectNo = projectNo;
    }

    public void setProjectNum(String projectNum) {
        this.projectNum = projectNum;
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

    public void setProject_floor(String project_floor) {
        this.project_floor = project_floor;
    }

    public void setProject_manager(String project_manager) {
        this.project_manager = project_manager;
    }

    public void setProject_ty(ArrayList<String> project_ty) {
        this.project_ty = project_ty;
    }

    public void setProject_type(String project_type) {
        this.project_type = project_type;
    }

    /**
     * The parameter is question_id while the field is question_Id, and the this. prefix makes the
     * assignment target explicit.
     */
    public void setQuestion_Id(String question_id) {
        this.question_Id = question_id;
    }

    public void setRecordList(ArrayList<JsonWBRecordinfo> recordList) {
        this.recordList = recordList;
    }

    public void setStopEv(String stopEv) {
        this.stopEv = stopEv;
    }

    public void setTeamLeaderId(String teamLeaderId) {
        this.teamLeaderId = teamLeaderId;
    }

    public void setTeam_Leader(String team_Leader) {
        this.team_Leader = team_Leader;
    }

    /**
     * The parameter has the same name as the field Tname, so this. is required. Without it the
     * assignment would only overwrite the parameter.
     */
    public void setTname(String Tname) {
        this.Tname = Tname;
    }
}
