/*
 * Holds one record of flat String, int and list properties behind plain getters and setters, with
 * no logic of its own. Callers fill it field by field and read it back the same way. No setter
 * checks, trims or copies its argument, so a list handed in is the same list later returned, and a
 * change made through one reference shows through the other. Fields that are never set stay null,
 * and the two int counts stay 0.
 */
package com.example.xunda.model;

import java.util.List;

public class JsonNGFEData {
    /**
     * Every time-like value here is kept as a String, addtime and the _time and _day fields alike,
     * so any comparison or formatting is left to whoever reads it.
     */
    private String addtime;
    private String area;
    private String area_name;
    private String assessed_company;
    private String assessed_department;
    private String assessed_id;
    private String assessed_name;
    private String assessed_to;
    private String campany_name;
    /**
     * This is one of only two int fields. Being primitive, it reads 0 both when unset and when set
     * to zero, so the two cases cannot be told apart.
     */
    private int careful_count;
    private String cid;
    /**
     * Shares its element type with patrolQuestionItemList but is a separate reference, so filling
     * one leaves the other null or unchanged.
     */
    private List<JsonPatrolQuestionItem> evItemList;
    /**
     * Like careful_count, defaults to 0 and is not tied to any list, so nothing keeps it equal to
     * evItemList.size().
     */
    private int evalute_count;
    /**
     * The high_, mid_ and low_ fields form three parallel groups of day, num and time, all
     * Strings. A num such as "3" must be parsed by the reader before any arithmetic.
     */
    private String high_day;
    private String high_num;
    private String high_time;
    private String low_day;
    private String low_num;
    private String low_time;
    private String mid_day;
    private String mid_num;
    private String mid_time;
    private String ngfe_object;
    private List<JsonPatrolQuestionItem> patrolQuestionItemList;
    private String patrol_id;
    private String project_address;
    private String project_id;
    private String project_name;
    private String project_notification;
    private String project_type;
    /**
     * Holds whole JsonPatrolQuestion entries, each with its own Sub list, rather than the flat
     * items kept in the two item lists.
     */
    private List<JsonPatrolQuestion> questionList;
    /**
     * Kept as a String, so a value like "85" needs parsing, and an empty or null score must be
     * handled by the caller.
     */
    private String score;
    private String tid;

    public String getAddtime() {
        return addtime;
    }

    public String getArea() {
        return area;
    }

    public String getArea_name() {
        return area_name;
    }

    public String getAssessed_company() {
        return assessed_company;
    }

    public String getAssessed_department() {
        return assessed_department;
    }

    public String getAssessed_id() {
        return assessed_id;
    }

    public String getAssessed_name() {
        return assessed_name;
    }

    public String getAssessed_to() {
        return assessed_to;
    }

    public String getCampany_name() {
        return campany_name;
    }

    public int getCareful_count() {
        return careful_count;
    }

    public String getCid() {
        return cid;
    }

    /**
     * Returns the stored list itself, or null if it was never set. A caller adding to it changes
     * this object's state.
     */
    public List<JsonPatrolQuestionItem> getEvItemList() {
        return evItemList;
    }

    public int getEvalute_count() {
        return evalute_count;
    }

    public String getHigh_day() {
        return high_day;
    }

    public String getHigh_num() {
        return high_num;
    }

    public String getHigh_time() {
        return high_time;
    }

    public String getLow_day() {
        return low_day;
    }

    public String getLow_num() {
        return low_num;
    }

    public String getLow_time() {
        return low_time;
    }

    public String getMid_day() {
        return mid_day;
    }

    public String getMid_num() {
        return mid_num;
    }

    public String getMid_time() {
        return mid_time;
    }

    public String getNgfe_object() {
        return ngfe_object;
    }

    public List<JsonPatrolQuestionItem> getPatrolQuestionItemList() {
        return patrolQuestionItemList;
    }

    public String getPatrol_id() {
        return patrol_id;
    }

    public String getProject_address() {
        return project_address;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getProject_notification() {
        return project_notification;
    }

    public String getProject_type() {
        return project_type;
    }

    public List<JsonPatrolQuestion> getQuestionList() {
        return questionList;
    }

    public String getScore() {
        return score;
    }

    public String getTid() {
        return tid;
    }

    /**
     * Setters only assign. Passing null clears the field, and no other field is touched.
     */
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public void setAssessed_company(String assessed_company) {
        this.assessed_company = assessed_company;
    }

    public void setAssessed_department(String assessed_department) {
        this.assessed_department = assessed_department;
    }

    public void setAssessed_id(String assessed_id) {
        this.assessed_id = assessed_id;
    }

    public void setAssessed_name(String assessed_name) {
        this.assessed_name = assessed_name;
    }

    public void setAssessed_to(String assessed_to) {
        this.assessed_to = assessed_to;
    }

    public void setCampany_name(String campany_name) {
        this.campany_name = campany_name;
    }

    public void setCareful_count(int careful_count) {
        this.careful_count = careful_count;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Stores the caller's list without copying, so the caller's later edits to that list are seen
     * here.
     */
    public void setEvItemList(List<JsonPatrolQuestionItem> evItemList) {
        this.evItemList = evItemList;
    }

    public void setEvalute_count(int evalute_count) {
        this.evalute_count = evalute_count;
    }

    public void setHigh_day(String high_day) {
        this.high_day = high_day;
    }

    public void setHigh_num(String high_num) {
        this.high_num = high_num;
    }

    public void setHigh_time(String high_time) {
        this.high_time = high_time;
    }

    public void setLow_day(String low_day) {
        this.low_day = low_day;
    }

    public void setLow_num(String low_num) {
        this.low_num = low_num;
    }

    public void setLow_time(String low_time) {
        this.low_time = low_time;
    }

    public void setMid_day(String mid_day) {
        this.mid_day = mid_day;
    }

    public void setMid_num(String mid_num) {
        this.mid_num = mid_num;
    }

    public void setMid_time(String mid_time) {
        this.mid_time = mid_time;
    }

    public void setNgfe_object(String ngfe_object) {
        this.ngfe_object = ngfe_object;
    }

    public void setPatrolQuestionItemList(List<JsonPatrolQuestionItem> patrolQuestionItemList) {
        this.patrolQuestionItemList = patrolQuestionItemList;
    }

    public void setPatrol_id(String patrol_id) {
        this.patrol_id = patrol_id;
    }

    public void setProject_address(String project_address) {
        this.project_address = project_address;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setProject_notification(String project_notification) {
        this.project_notification = project_notification;
    }

    public void setProject_type(String project_type) {
        this.project_type = project_type;
    }

    /**
     * Replaces the reference wholesale; the old list, if any, is not cleared or merged.
     */
    public void setQuestionList(List<JsonPatrolQuestion> questionList) {
        this.questionList = questionList;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
