/*
 * Mutable holder for one record with many text fields, an int apply_id and several collections:
 * lists of ApplyTwoInfo, JsonCallNameInfo, ToolsInfo, JsonPatrolQuestion and FourListInfo, two
 * string lists, two SparseArray maps from int keys to strings, and one ExamWaitInfo object. Every
 * getter returns the stored reference, and every setter replaces it without validation. The object
 * keeps no rules between fields, so any call order works. Nothing is initialised, so each
 * reference field is null and apply_id is 0 until set.
 */
package com.example.xunda.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class JsonApplyData {
    private ArrayList<ApplyTwoInfo> list;
    private String is_check;
    private int apply_id;
    private String pro_company;
    private String pro_id;
    private String pro_name;
    private String pro_no;
    private String pro_area;
    private String a_id;//区域id
    private String pro_address;
    private String step_id;
    private String process_id;
    private String ty;
    private String ty_show;
    /**
     * Android's SparseArray maps int keys to String values without boxing the keys, and get on a
     * missing key returns null.
     */
    private SparseArray<String> no_String;
    /**
     * Kept separately from no_String. No method here keeps the two maps, or id_list and no_list,
     * in step, so callers that fill one must fill the others themselves.
     */
    private SparseArray<String> id_String;
    private String c_id;
    private String pro_manager;
    private String pro_time;
    /**
     * Kept as one String; this class neither splits it into parts nor checks its format.
     */
    private String pro_lnglat;
    private String pro_type;
    private String work_type;
    /**
     * Held as a single String; this class does no splitting or parsing of it.
     */
    private String work_arr;
    private String work_name;
    private String mid_arr;
    private String eno_arr;
    /**
     * Unlike no_String and id_String, these are indexed by position from 0, not by arbitrary int
     * keys.
     */
    private ArrayList<String> no_list;
    private ArrayList<String> id_list;
    private ArrayList<JsonCallNameInfo> name_list;
    private ArrayList<ToolsInfo> techniqueList;//工具表
    private List<JsonPatrolQuestion> questionList;
    private ArrayList<FourListInfo> stepList;
    /**
     * A single object rather than a list, unlike the other nested data here; it stays null until
     * setExamWaitInfo is called.
     */
    private ExamWaitInfo examWaitInfo;

    public ExamWaitInfo getExamWaitInfo() {
        return examWaitInfo;
    }

    public void setExamWaitInfo(ExamWaitInfo examWaitInfo) {
        this.examWaitInfo = examWaitInfo;
    }

    /**
     * Returns the stored list by reference, like every other collection getter here. No copy is
     * made, so changes through the result are visible to every holder of this object.
     */
    public ArrayList<FourListInfo> getStepList() {
        return stepList;
    }

    public void setStepList(ArrayList<FourListInfo> stepList) {
        this.stepList = stepList;
    }

    public ArrayList<ToolsInfo> getTechniqueList() {
        return techniqueList;
    }

    public void setTechniqueList(ArrayList<ToolsInfo> techniqueList) {
        this.techniqueList = techniqueList;
    }

    /**
     * Returns the live list. Because JsonCallNameInfo exposes imagePath as a public field, entries
     * can be changed in place without any setter on this class.
     */
    public ArrayList<JsonCallNameInfo> getName_list() {
        return name_list;
    }

    public void setName_list(ArrayList<JsonCallNameInfo> name_list) {
        this.name_list = name_list;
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

    public String getWork_name() {
        return work_name;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }

    public List<JsonPatrolQuestion> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<JsonPatrolQuestion> questionList) {
        this.questionList = questionList;
    }

    public String getEno_arr() {
        return eno_arr;
    }

    public void setEno_arr(String eno_arr) {
        this.eno_arr = eno_arr;
    }

    public String getMid_arr() {
        return mid_arr;
    }

    public void setMid_arr(String mid_arr) {
        this.mid_arr = mid_arr;
    }

    public String getPro_address() {
        return pro_address;
    }

    public void setPro_address(String pro_address) {
        this.pro_address = pro_address;
    }

    public String getWork_type() {
        return work_type;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }

    public String getWork_arr() {
        return work_arr;
    }

    public void setWork_arr(String work_arr) {
        this.work_arr = work_arr;
    }

    public String getPro_type() {
        return pro_type;
    }

    public void setPro_type(String pro_type) {
        this.pro_type = pro_type;
    }

    public String getPro_manager() {
        return pro_manager;
    }

    public void setPro_manager(String pro_manager) {
        this.pro_manager = pro_manager;
    }

    public String getPro_time() {
        return pro_time;
    }

    public void setPro_time(String pro_time) {
        this.pro_time = pro_time;
    }

    public String getPro_lnglat() {
        return pro_lnglat;
    }

    public void setPro_lnglat(String pro_lnglat) {
        this.pro_lnglat = pro_lnglat;
    }

    /**
     * Held as a String rather than a boolean, so callers compare text values. A null means it was
     * never set.
     */
    public String getIs_check() {
        return is_check;
    }

    public void setIs_check(String is_check) {
        this.is_check = is_check;
    }

    public ArrayList<String> getNo_list() {
        return no_list;
    }

    public void setNo_list(ArrayList<String> no_list) {
        this.no_list = no_list;
    }

    public ArrayList<String> getId_list() {
        return id_list;
    }

    public void setId_list(ArrayList<String> id_list) {
        this.id_list = id_list;
    }

    public SparseArray<String> getNo_String() {
        return no_String;
    }

    public void setNo_String(SparseArray<String> no_String) {
        this.no_String = no_String;
    }

    public SparseArray<String> getId_String() {
        return id_String;
    }

    public void setId_String(SparseArray<String> id_String) {
        this.id_String = id_String;
    }

    public String getProcess_id() {
        return process_id;
    }

    public void setProcess_id(String process_id) {
        this.process_id = process_id;
    }

    public ArrayList<ApplyTwoInfo> getList() {
        return list;
    }

    public void setList(ArrayList<ApplyTwoInfo> list) {
        this.list = list;
    }

    public int getApply_id() {
        return apply_id;
    }

    /**
     * apply_id is a primitive int, so an unset value reads as 0 rather than null. Callers cannot
     * tell an unset id from a real 0 here.
     */
    public void setApply_id(int apply_id) {
        this.apply_id = apply_id;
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

    public String getPro_area() {
        return pro_area;
    }

    public void setPro_area(String pro_area) {
        this.pro_area = pro_area;
    }

    public String getStep_id() {
        return step_id;
    }

    public void setStep_id(String step_id) {
        this.step_id = step_id;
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
}
