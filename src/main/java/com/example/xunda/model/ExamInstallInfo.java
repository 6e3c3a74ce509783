/*
 * Holds five String fields and a Sub list of PassInfo, and is Serializable; ExamWaitInfo keeps a
 * list of these under Exam_info.
 */
package com.example.xunda.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization only succeeds if every PassInfo in Sub is Serializable too. No
 * serialVersionUID is declared, so changing this class's fields changes the computed one, and
 * older serialized copies can no longer be read back.
 */
public class ExamInstallInfo implements Serializable{

    private String Id;
    private String Idc;
    private String No;
    private String Tname;
    private String Ty;
    private ArrayList<PassInfo> Sub;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getIdc() {
        return Idc;
    }

    public void setIdc(String Idc) {
        this.Idc = Idc;
    }

    public String getNo() {
        return No;
    }

    public void setNo(String No) {
        this.No = No;
    }

    public String getTname() {
        return Tname;
    }

    public void setTname(String Tname) {
        this.Tname = Tname;
    }

    public String getTy() {
        return Ty;
    }

    public void setTy(String Ty) {
        this.Ty = Ty;
    }

    public ArrayList<PassInfo> getSub() {
        return Sub;
    }

    public void setSub(ArrayList<PassInfo> Sub) {
        this.Sub = Sub;
    }

}
