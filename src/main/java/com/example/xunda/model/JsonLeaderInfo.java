/*
 * Mutable holder of four Strings, Id, Tname, No and Sub_name. Each setter assigns its value
 * unchanged, and each field stays null until set, so callers can fill them in any order.
 */
package com.example.xunda.model;

public class JsonLeaderInfo {
    private String Id;
    private String Tname;
    private String No;
    private String Sub_name;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTname() {
        return Tname;
    }

    public void setTname(String tname) {
        Tname = tname;
    }

    public String getNo() {
        return No;
    }

    public void setNo(String no) {
        No = no;
    }

    public String getSub_name() {
        return Sub_name;
    }

    public void setSub_name(String sub_name) {
        Sub_name = sub_name;
    }
}
