/*
 * Stores one person entry as text fields and several int fields, each with a getter and setter,
 * and is Serializable for Java object serialization. The int fields Id, Isbalck, Isno and Ty read
 * 0 until set, while the String fields read null.
 */
package com.example.xunda.model;

import java.io.Serializable;

public class ObservePersonInfo implements Serializable {
    private String Company;
    /**
     * Id is an int here, unlike the String Id in JsonSafePatrolPerson and JsonStaffInfo, so values
     * taken from those must be converted before they are compared.
     */
    private int Id;
    private String Idc;
    private int Isbalck;
    private int Isno;
    private String No;
    private String Tname;
    private int Ty;
    private String target;

    public String getCompany() {
        return Company;
    }

    public int getId() {
        return Id;
    }

    public String getIdc() {
        return Idc;
    }

    public int getIsbalck() {
        return Isbalck;
    }

    public int getIsno() {
        return Isno;
    }

    public String getNo() {
        return No;
    }

    public String getTarget() {
        return target;
    }

    public String getTname() {
        return Tname;
    }

    public int getTy() {
        return Ty;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setIdc(String idc) {
        Idc = idc;
    }

    public void setIsbalck(int isbalck) {
        Isbalck = isbalck;
    }

    public void setIsno(int isno) {
        Isno = isno;
    }

    public void setNo(String no) {
        No = no;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTname(String tname) {
        Tname = tname;
    }

    public void setTy(int ty) {
        Ty = ty;
    }
}
