/*
 * Mutable holder of four Strings, Id, Pid, Cid and Name, each null until its setter is called.
 * Setters assign without checks and may be called in any order.
 */
package com.example.xunda.model;

public class JsonCompanyInfo {
    private String Id;
    private String Pid;
    private String Cid;
    private String Name;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getPid() {
        return Pid;
    }

    public void setPid(String pid) {
        Pid = pid;
    }

    public String getCid() {
        return Cid;
    }

    public void setCid(String cid) {
        Cid = cid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
