/*
 * Holds four String properties of one person, Id, No, Pid and Tname, each read and replaced
 * through a plain getter and setter.
 */
package com.example.xunda.model;

public class  JsonPersonInfo {
    private String Id;
    private String No;
    private String Pid;
    private String Tname;

    public String getId() {
        return Id;
    }

    public String getNo() {
        return No;
    }

    public String getPid() {
        return Pid;
    }

    public String getTname() {
        return Tname;
    }

    /**
     * Assigns without this. because the field names are capitalised.
     */
    public void setId(String id) {
        Id = id;
    }

    public void setNo(String no) {
        No = no;
    }

    public void setPid(String pid) {
        Pid = pid;
    }

    public void setTname(String tname) {
        Tname = tname;
    }
}
