/*
 * Holds seven String properties of one person with matching getters and setters and no other
 * logic; each starts null.
 */
package com.example.xunda.model;

public class JsonPatrolObservePerson {
    private String Area;
    private String Cid;
    private String Company;
    private String Id;
    private String Idc;
    private String No;
    private String Tname;

    public String getArea() {
        return Area;
    }

    public String getCid() {
        return Cid;
    }

    public String getCompany() {
        return Company;
    }

    public String getId() {
        return Id;
    }

    public String getIdc() {
        return Idc;
    }

    public String getNo() {
        return No;
    }

    public String getTname() {
        return Tname;
    }

    /**
     * Assigning without this. works because the field names start with a capital letter and so
     * differ from the lower-case parameters.
     */
    public void setArea(String area) {
        Area = area;
    }

    public void setCid(String cid) {
        Cid = cid;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setIdc(String idc) {
        Idc = idc;
    }

    public void setNo(String no) {
        No = no;
    }

    public void setTname(String tname) {
        Tname = tname;
    }
}
