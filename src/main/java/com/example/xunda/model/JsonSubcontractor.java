/*
 * Stores one subcontractor entry as seven private String fields, each with a getter and setter. It
 * is the element type of the list held by JsonSafeProject, and no value is checked or converted.
 */
package com.example.xunda.model;

public class JsonSubcontractor {
    private String Idc;
    private String Name;
    private String Phone;
    // 索引
    private String Sid;
    // 工程负责人ID
    private String Tid;
    // 工程负责人姓名
    private String Tname;
    /**
     * Ty has no label and is a String here, while ObservePersonInfo keeps a field of the same name
     * as an int.
     */
    private String Ty;

    public String getIdc() {
        return Idc;
    }

    public String getName() {
        return Name;
    }

    public String getPhone() {
        return Phone;
    }

    public String getSid() {
        return Sid;
    }

    public String getTid() {
        return Tid;
    }

    public String getTname() {
        return Tname;
    }

    public String getTy() {
        return Ty;
    }

    public void setIdc(String idc) {
        Idc = idc;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setSid(String sid) {
        Sid = sid;
    }

    public void setTid(String tid) {
        Tid = tid;
    }

    public void setTname(String tname) {
        Tname = tname;
    }

    public void setTy(String ty) {
        Ty = ty;
    }
}
