/*
 * Despite the class comment, each instance describes one person: id, name, enterprise role, a
 * Check string for meeting attendance and a Meeting string, all stored and returned unchanged.
 */
package com.example.xunda.model;

/**
 * 工种
 */
public class WorkTypeInfo {
    /**
     * Check is held as text; the sample value is "Y", so callers compare strings rather than a
     * boolean.
     */
    private String Check;//"Check": "Y",//是否参会
    private String Id;//人员编号
    private String Level;//"Level": "Chief2",//企业角色
    private String Meeting;
    private String Name;//人员

    public String getCheck() {
        return Check;
    }

    public String getId() {
        return Id;
    }

    public String getLevel() {
        return Level;
    }

    public String getMeeting() {
        return Meeting;
    }

    public String getName() {
        return Name;
    }

    public void setCheck(String check) {
        Check = check;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setLevel(String level) {
        Level = level;
    }

    public void setMeeting(String meeting) {
        Meeting = meeting;
    }

    public void setName(String name) {
        Name = name;
    }
}
