/*
 * Holds one entry as fourteen String fields. Each field has a getter that returns it and a setter
 * that replaces it, with no checks or conversion.
 */
package com.example.xunda.model;

public class JsonPendingList {
    /**
     * Addtime, Modtime and T_time are all Strings, so ordering entries by time needs parsing by
     * the reader. Unset ones are null.
     */
    private String Addtime;
    private String Check_name;
    private String Event_place;
    private String Event_type;
    private String Id;
    /**
     * Light is a String too, not a number or flag, so any comparison against it is a string
     * comparison.
     */
    private String Light;
    private String Mod_name;
    private String Modtime;
    private String Name;
    private String Project_name;
    private String Status;
    private String Submit_name;
    private String T_time;
    private String Tname;

    public String getAddtime() {
        return Addtime;
    }

    public String getCheck_name() {
        return Check_name;
    }

    public String getEvent_place() {
        return Event_place;
    }

    public String getEvent_type() {
        return Event_type;
    }

    public String getId() {
        return Id;
    }

    public String getLight() {
        return Light;
    }

    public String getMod_name() {
        return Mod_name;
    }

    public String getModtime() {
        return Modtime;
    }

    public String getName() {
        return Name;
    }

    public String getProject_name() {
        return Project_name;
    }

    /**
     * Returns the raw Status string; no mapping to any set of states is done here.
     */
    public String getStatus() {
        return Status;
    }

    public String getSubmit_name() {
        return Submit_name;
    }

    public String getT_time() {
        return T_time;
    }

    public String getTname() {
        return Tname;
    }

    /**
     * Setters assign without this. since the fields are capitalised and the parameters are not.
     * Passing null simply clears the field.
     */
    public void setAddtime(String addtime) {
        Addtime = addtime;
    }

    public void setCheck_name(String check_name) {
        Check_name = check_name;
    }

    public void setEvent_place(String event_place) {
        Event_place = event_place;
    }

    public void setEvent_type(String event_type) {
        Event_type = event_type;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setLight(String light) {
        Light = light;
    }

    public void setMod_name(String mod_name) {
        Mod_name = mod_name;
    }

    public void setModtime(String modtime) {
        Modtime = modtime;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setProject_name(String project_name) {
        Project_name = project_name;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setSubmit_name(String submit_name) {
        Submit_name = submit_name;
    }

    public void setT_time(String t_time) {
        T_time = t_time;
    }

    public void setTname(String tname) {
        Tname = tname;
    }
}
