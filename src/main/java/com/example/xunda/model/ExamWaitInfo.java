/*
 * Holds one Serializable record of eleven String fields, two int fields and an Exam_info list of
 * ExamInstallInfo, each behind a plain getter and setter with no logic.
 */
package com.example.xunda.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing an instance also writes its Exam_info list and each ExamInstallInfo in it, so every
 * object reachable from there must be Serializable. No serialVersionUID is declared, so changing
 * fields here breaks reading older serialized copies.
 */
public class ExamWaitInfo implements Serializable {


    private String Addtime;
    private String Equipment;
    private String Id;
    private String Manager;
    /**
     * Must_exam_num is singular here while Pass_exam_nums is plural, and ExamSubmitInfo spells the
     * first one Must_exam_nums; names must be matched exactly as written.
     */
    private String Must_exam_num;
    /**
     * The two percent fields are ints and read as 0 when never set, while the count fields beside
     * them are Strings that read as null.
     */
    private int Must_percent;
    private String Pass_exam_nums;
    private int Pass_percent;
    private String Project_name;
    private String Work_mode;
    private String Work_team;
    private String Work_ty;
    private String Work_unit;
    /**
     * Exam_info is held by reference and is null until setExam_info is called.
     */
    private ArrayList<ExamInstallInfo> Exam_info;

    public String getAddtime() {
        return Addtime;
    }

    public void setAddtime(String Addtime) {
        this.Addtime = Addtime;
    }

    public String getEquipment() {
        return Equipment;
    }

    public void setEquipment(String Equipment) {
        this.Equipment = Equipment;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getManager() {
        return Manager;
    }

    public void setManager(String Manager) {
        this.Manager = Manager;
    }

    public String getMust_exam_num() {
        return Must_exam_num;
    }

    public void setMust_exam_num(String Must_exam_num) {
        this.Must_exam_num = Must_exam_num;
    }

    public int getMust_percent() {
        return Must_percent;
    }

    public void setMust_percent(int Must_percent) {
        this.Must_percent = Must_percent;
    }

    public String getPass_exam_nums() {
        return Pass_exam_nums;
    }

    public void setPass_exam_nums(String Pass_exam_nums) {
        this.Pass_exam_nums = Pass_exam_nums;
    }

    public int getPass_percent() {
        return Pass_percent;
    }

    public void setPass_percent(int Pass_percent) {
        this.Pass_percent = Pass_percent;
    }

    public String getProject_name() {
        return Project_name;
    }

    public void setProject_name(String Project_name) {
        this.Project_name = Project_name;
    }

    public String getWork_mode() {
        return Work_mode;
    }

    public void setWork_mode(String Work_mode) {
        this.Work_mode = Work_mode;
    }

    public String getWork_team() {
        return Work_team;
    }

    public void setWork_team(String Work_team) {
        this.Work_team = Work_team;
    }

    public String getWork_ty() {
        return Work_ty;
    }

    public void setWork_ty(String Work_ty) {
        this.Work_ty = Work_ty;
    }

    public String getWork_unit() {
        return Work_unit;
    }

    public void setWork_unit(String Work_unit) {
        this.Work_unit = Work_unit;
    }

    public ArrayList<ExamInstallInfo> getExam_info() {
        return Exam_info;
    }

    public void setExam_info(ArrayList<ExamInstallInfo> Exam_info) {
        this.Exam_info = Exam_info;
    }

}
