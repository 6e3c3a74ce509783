/*
 * Holds the details of one pending item as String fields, a list of JsonAnswerItem and an int
 * index, each behind a plain getter and setter. No method checks or converts anything, so values
 * like Score, Far and Evaluate arrive and leave as raw Strings, and unset fields read null. The
 * accessors sit out of field order: getStatus is declared first, and index with its pair comes
 * last.
 */
package com.example.xunda.model;

import java.util.List;

public class JsonPendingDetailInfo {

    /**
     * Status is read here but set through setStatus further down; both touch only this one field.
     */
    public String getStatus() {
        return Status;
    }

    private String Addtime;
    /**
     * Answer is stored and returned as the same list reference and never copied, so edits by a
     * caller are visible to every holder of this object.
     */
    private List<JsonAnswerItem> Answer;
    private String Business_type;
    private String Check_name;
    private String Check_ty;
    private String Evaluate;
    private String Far;
    private String Id;
    private String Mod_name;
    private String Modtime;
    private String ModuleId;
    private String Patrol_pid;
    private String Project_address;
    private String Project_id;
    private String Project_name;
    private String Score;
    private String Status;
    private String Submit_name;
    private String Uid;

    public String getAddtime() {
        return Addtime;
    }

    public List<JsonAnswerItem> getAnswer() {
        return Answer;
    }

    public String getBusiness_type() {
        return Business_type;
    }

    public String getCheck_name() {
        return Check_name;
    }

    public String getCheck_ty() {
        return Check_ty;
    }

    public String getEvaluate() {
        return Evaluate;
    }

    public String getFar() {
        return Far;
    }

    public String getId() {
        return Id;
    }


    public String getMod_name() {
        return Mod_name;
    }

    public String getModtime() {
        return Modtime;
    }

    public String getModuleId() {
        return ModuleId;
    }

    public String getPatrol_pid() {
        return Patrol_pid;
    }

    /**
     * Pairs with setProject_Address below. Both spell Address with a capital while the field does
     * not, so code that looks up the accessor by field name must use this spelling.
     */
    public String getProject_Address() {
        return Project_address;
    }

    public String getProject_id() {
        return Project_id;
    }

    public String getProject_name() {
        return Project_name;
    }

    public String getScore() {
        return Score;
    }


    public String getSubmit_name() {
        return Submit_name;
    }

    public String getUid() {
        return Uid;
    }


    /**
     * Setters assign without this. because the capitalised field names differ from the lower-case
     * parameters.
     */
    public void setAddtime(String addtime) {
        Addtime = addtime;
    }

    public void setAnswer(List<JsonAnswerItem> answer) {
        Answer = answer;
    }

    public void setBusiness_type(String business_type) {
        Business_type = business_type;
    }

    public void setCheck_name(String check_name) {
        Check_name = check_name;
    }

    public void setCheck_ty(String check_ty) {
        Check_ty = check_ty;
    }


    public void setEvaluate(String evaluate) {
        Evaluate = evaluate;
    }

    public void setFar(String far) {
        Far = far;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setMod_name(String mod_name) {
        Mod_name = mod_name;
    }

    public void setModtime(String modtime) {
        Modtime = modtime;
    }

    public void setModuleId(String moduleId) {
        ModuleId = moduleId;
    }

    public void setPatrol_pid(String patrol_pid) {
        Patrol_pid = patrol_pid;
    }

    public void setProject_Address(String project_Address) {
        Project_address = project_Address;
    }

    public void setProject_id(String project_id) {
        Project_id = project_id;
    }

    public void setProject_name(String project_name) {
        Project_name = project_name;
    }

    public void setScore(String score) {
        Score = score;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setSubmit_name(String submit_name) {
        Submit_name = submit_name;
    }

    public void setUid(String uid) {
        Uid = uid;
    }



    /**
     * index is a primitive int that starts at 0, so an object whose index was never set cannot be
     * told from one set to 0.
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
