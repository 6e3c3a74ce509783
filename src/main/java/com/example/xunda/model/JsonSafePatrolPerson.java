/*
 * Stores one patrol person's attributes as private, capitalised String fields, each with a getter
 * and setter. Nothing is checked or converted, and every field is null until set.
 */
package com.example.xunda.model;

public class JsonSafePatrolPerson {
    private String Direct;
    private String Id;
    private String Idc;
    private String Move_to;
    private String No;
    private String Phone;
    private String Tname;

    public String getDirect() {
        return Direct;
    }

    public String getId() {
        return Id;
    }

    public String getIdc() {
        return Idc;
    }

    public String getMove_to() {
        return Move_to;
    }

    public String getNo() {
        return No;
    }

    public String getPhone() {
        return Phone;
    }

    public String getTname() {
        return Tname;
    }

    /**
     * The setters assign to the capitalised field without this. because the lower-case parameter
     * name differs in case.
     */
    public void setDirect(String direct) {
        Direct = direct;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setIdc(String idc) {
        Idc = idc;
    }

    public void setMove_to(String move_to) {
        Move_to = move_to;
    }

    public void setNo(String no) {
        No = no;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setTname(String tname) {
        Tname = tname;
    }
}
