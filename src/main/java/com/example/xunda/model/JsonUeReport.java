package com.example.xunda.model;

import java.util.ArrayList;

/**
 * Report data with public fields. Only imagePath starts non-null; every other field stays null
 * until assigned.
 */
public class JsonUeReport {
    public String c_id;
    // 属地id
    public String city_id;
    // 属地
    public String city;
    // 案件类型
    public String event_type;
    // 当事人
    public String party;
    // 单位
    public String unit;
    // 年龄
    public String age;
    // 性别
    public String sex;
    // 电梯设备
    public String equipment;
    // 案发场所
    public String event_place;
    // 案情
    public String event_object;
    // 是否存在违法行为
    public String ue_has;
    // 违法行为评估
    public String ue_b_type;
    // 处罚建议
    public String ue_punish_type;
    public String reporter;
    public String witness;
    // 有无修改稿
    public String has_mod;
    // 添加时间
    public String addtime;
    // 违法行为
    public String happen;
    // 处罚意见
    public String punish;
    public String mod_uid;
    // 整改人姓名（显示用）
    public String mod_name;
    // 图片路径
    public ArrayList<String> imagePath = new ArrayList<>();
}
