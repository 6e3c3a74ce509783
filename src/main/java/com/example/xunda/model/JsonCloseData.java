/*
 * Mutable holder with the same fields as JsonAdjustData plus step, normal and adjust, all reached
 * only through plain getters and setters. No value is checked or derived, and no field depends on
 * another, so setters may be called in any order. Unset fields read as null, except apply_id,
 * which reads as 0.
 */
package com.example.xunda.model;

import java.util.ArrayList;
import java.util.List;

public class JsonCloseData {
    private String pro_area;
    private int apply_id;
    private String c_id;
    private String a_id;//区域id
    private String pro_company;
    private String pro_id;
    private String pro_name;
    private String pro_no;
    private String process_id;
    private String ty;
    private String ty_show;
    private String step;//步骤
    /**
     * Both are kept as Strings. This class assigns no meaning or format to them, so reading them
     * as flags or numbers is up to the caller.
     */
    private String normal;//正常
    private String adjust;//调整
    private String person;
    /**
     * Stored as a String rather than a number, so the caller must parse it and handle null or
     * non-numeric text itself.
     */
    private String num;
    private List<JsonPatrolQuestion> questionList;
    /**
     * Typed as ArrayList, while questionList is typed as List, so setEquips accepts only ArrayList
     * instances.
     */
    private ArrayList<ApplyEquip> equips;

    public String getAdjust() {
        return adjust;
    }

    public void setAdjust(String adjust) {
        this.adjust = adjust;
    }

    public String getA_id() {
        return a_id;
    }

    public void setA_id(String a_id) {
        this.a_id = a_id;
    }

    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this object. Returns null if the list was never set.
     */
    public ArrayList<ApplyEquip> getEquips() {
        return equips;
    }

    public void setEquips(ArrayList<ApplyEquip> equips) {
        this.equips = equips;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public int getApply_id() {
        return apply_id;
    }

    /**
     * apply_id is a primitive int, so an unset id reads as 0 and cannot be told apart from a real
     * 0.
     */
    public void setApply_id(int apply_id) {
        this.apply_id = apply_id;
    }

    public String getPro_area() {
        return pro_area;
    }

    public void setPro_area(String pro_area) {
        this.pro_area = pro_area;
    }

    public String getPro_company() {
        return pro_company;
    }

    public void setPro_company(String pro_company) {
        this.pro_company = pro_company;
    }

    public String getPro_id() {
        return pro_id;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public String getPro_name() {
        return pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public String getPro_no() {
        return pro_no;
    }

    public void setPro_no(String pro_no) {
        this.pro_no = pro_no;
    }

    public String getProcess_id() {
        return process_id;
    }

    public void setProcess_id(String process_id) {
        this.process_id = process_id;
    }

    public String getTy() {
        return ty;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    public String getTy_show() {
        return ty_show;
    }

    public void setTy_show(String ty_show) {
        this.ty_show = ty_show;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public List<JsonPatrolQuestion> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<JsonPatrolQuestion> questionList) {
        this.questionList = questionList;
    }
}
