/*
 * Holds one safety inspection record as mutable fields, each with a getter and setter, plus four
 * question lists that start empty. The class does not check, convert or link its fields. The four
 * question_N_count integers are stored apart from the Question_N lists. String fields such as
 * has_work, jc_stop and score keep whatever text was set. Callers fill the object through the
 * setters and read the values back unchanged.
 */
package com.example.xunda.model;

import java.util.ArrayList;
import java.util.List;

public class JsonSafeInspectData {
    // 项目名称
    private String project_name;
    // 拟复查日期
    private String jc_stop;
    // 注册代码
    private String idc;
    // 地址
    private String region;
    /**
     * The trailing comment labels this field. It is a String like the other ids, while patrol_id
     * below is an int.
     */
    private String a_id;//区域id
    // 巡检对象
    private String jc_object;
    // 安全问题
    private String jc_job;
    // 整改期限
    private String jc_stop_type;
    // 施工单位
    private String company;
    // 巡检时间
    private String addtime;
    // 巡检人id
    private String mod_uid;
    // 是否有施工项目
    private String has_work;
    // 主键
    private String pid;
    /**
     * Because it is an int, it reads 0 until set, whereas pid stays null until set.
     */
    private int patrol_id;
    // 地址坐标
    private String latlng;
    /**
     * Neither ty nor address has a label here. Both are stored and returned exactly as given.
     */
    private String ty;
    private String address;
    // 施工类别
    private String work_type;
    /**
     * It has no label, and like every String field here it is null until its setter runs.
     */
    private String c_id;
    // 是否影响运行
    private int is_improve;
    /**
     * The counts are plain ints set by callers, and none is recomputed from the matching
     * Question_N list. So adding two entries to Question_1 leaves question_1_count at its old
     * value until setQuestion_1_count is called.
     */
    private int question_1_count;
    private int question_2_count;
    private int question_3_count;
    private int question_4_count;
    // 安全问题明细
    private List<JsonPatrolQuestion> Question_1 = new ArrayList<>();
    /**
     * Like Question_1 above, each list starts as an empty ArrayList, so a fresh object never
     * returns null from getQuestion_N. A setter can still replace a list with null.
     */
    private List<JsonPatrolQuestion> Question_2 = new ArrayList<>();
    private List<JsonPatrolQuestion> Question_3 = new ArrayList<>();
    private List<JsonPatrolQuestion> Question_4 = new ArrayList<>();
    // 电梯型号
    private String elevator_type;
    // 项目总负责人
    private String project_person;
    // 联系电话
    private String phone;
    // 项目负责人
    private String team_leader;
    // 得分
    private String score;
    // 维保单位
    private String unit;
    // 维保人员
    private String wbjd_name;
    /**
     * wbjd and wbjd_phone have no labels. They sit beside wbjd_name but are set independently of
     * it.
     */
    private String wbjd;
    private String wbjd_phone;

    public String getAddress() {
        return address;
    }

    public String getAddtime() {
        return addtime;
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

    public String getCompany() {
        return company;
    }

    public String getElevator_type() {
        return elevator_type;
    }

    public String getHas_work() {
        return has_work;
    }

    public String getIdc() {
        return idc;
    }

    public int getIs_improve() {
        return is_improve;
    }

    public String getJc_job() {
        return jc_job;
    }

    public String getJc_object() {
        return jc_object;
    }

    public String getJc_stop() {
        return jc_stop;
    }

    public String getJc_stop_type() {
        return jc_stop_type;
    }

    public String getLatlng() {
        return latlng;
    }

    public String getMod_uid() {
        return mod_uid;
    }

    /**
     * This reads modtime, which is declared at the end of the class. Java lets method bodies use a
     * field declared later in the class.
     */
    public String getModtime() {
        return modtime;
    }

    public int getPatrol_id() {
        return patrol_id;
    }

    public String getPhone() {
        return phone;
    }

    public String getPid() {
        return pid;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getProject_person() {
        return project_person;
    }

    /**
     * It returns the live list, not a copy, so adding or removing items through the result changes
     * this object.
     */
    public List<JsonPatrolQuestion> getQuestion_1() {
        return Question_1;
    }

    public int getQuestion_1_count() {
        return question_1_count;
    }

    public List<JsonPatrolQuestion> getQuestion_2() {
        return Question_2;
    }

    public int getQuestion_2_count() {
        return question_2_count;
    }

    public List<JsonPatrolQuestion> getQuestion_3() {
        return Question_3;
    }

    public int getQuestion_3_count() {
        return question_3_count;
    }

    public List<JsonPatrolQuestion> getQuestion_4() {
        return Question_4;
    }

    public int getQuestion_4_count() {
        return question_4_count;
    }

    public String getRegion() {
        return region;
    }

    public String getScore() {
        return score;
    }

    public String getTeam_leader() {
        return team_leader;
    }

    public String getTy() {
        return ty;
    }

    public String getUnit() {
        return unit;
    }

    public String getWbjd() {
        return wbjd;
    }

    public String getWbjd_name() {
        return wbjd_name;
    }

    public String getWbjd_phone() {
        return wbjd_phone;
    }

    public String getWork_type() {
        return work_type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setElevator_type(String elevator_type) {
        this.elevator_type = elevator_type;
    }

    public void setHas_work(String has_work) {
        this.has_work = has_work;
    }

    public void setIdc(String idc) {
        this.idc = idc;
    }

    public void setIs_improve(int is_improve) {
        this.is_improve = is_improve;
    }

    public void setJc_job(String jc_job) {
        this.jc_job = jc_job;
    }

    public void setJc_object(String jc_object) {
        this.jc_object = jc_object;
    }

    public void setJc_stop(String jc_stop) {
        this.jc_stop = jc_stop;
    }

    public void setJc_stop_type(String jc_stop_type) {
        this.jc_stop_type = jc_stop_type;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public void setMod_uid(String mod_uid) {
        this.mod_uid = mod_uid;
    }

    /**
     * It writes the modtime field declared below, which is a String like addtime and is kept as
     * given.
     */
    public void setModtime(String modtime) {
        this.modtime = modtime;
    }

    public void setPatrol_id(int patrol_id) {
        this.patrol_id = patrol_id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setProject_person(String project_person) {
        this.project_person = project_person;
    }

    /**
     * The parameter is lower-case and the field upper-case, so Java treats them as different names
     * and no this. prefix is needed. The given list is stored by reference.
     */
    public void setQuestion_1(List<JsonPatrolQuestion> question_1) {
        Question_1 = question_1;
    }

    public void setQuestion_1_count(int question_1_count) {
        this.question_1_count = question_1_count;
    }

    public void setQuestion_2(List<JsonPatrolQuestion> question_2) {
        Question_2 = question_2;
    }

    public void setQuestion_2_count(int question_2_count) {
        this.question_2_count = question_2_count;
    }

    public void setQuestion_3(List<JsonPatrolQuestion> question_3) {
        Question_3 = question_3;
    }

    public void setQuestion_3_count(int question_3_count) {
        this.question_3_count = question_3_count;
    }

    public void setQuestion_4(List<JsonPatrolQuestion> question_4) {
        Question_4 = question_4;
    }

    public void setQuestion_4_count(int question_4_count) {
        this.question_4_count = question_4_count;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTeam_leader(String team_leader) {
        this.team_leader = team_leader;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setWbjd(String wbjd) {
        this.wbjd = wbjd;
    }

    public void setWbjd_name(String wbjd_name) {
        this.wbjd_name = wbjd_name;
    }

    public void setWbjd_phone(String wbjd_phone) {
        this.wbjd_phone = wbjd_phone;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }

    // 修改时间
    private String modtime;
}
