/*
 * One answerable item, with server-given fields first and locally filled answers after them.
 * person starts as an empty string, and imagePath starts as an empty MaxLengthList that photo
 * slots 0 to 2 write into.
 */
package com.example.xunda.model;

import com.example.xunda.widget.MaxLengthList;

public class JsonPatrolQuestionItem {
    public int Id;
    public String Name;
    public String Explain;
    public String Nogo;//"1"为NoGo项
    public int Level;//1低 2中 3高
    public JsonSelectArr Select_arr;

    //本地填写
    public int answer;//0未选 1合格 2不合格 3不适用
    public String evidence;
    public String improve_action;
    public String remark;
    public String Ty_name;
    public String person = "";
    public MaxLengthList<String> imagePath = new MaxLengthList<>();
}
