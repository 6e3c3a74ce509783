/*
 * Gathers the values of one observation as public fields that callers read and write directly,
 * with no methods besides an empty constructor.
 */
package com.example.xunda.model;

import com.example.xunda.widget.MaxLengthList;

import java.util.ArrayList;

public class JsonObserveData {
    /**
     * The int flags start at 0 and each related list stays null until assigned, so a flag can be
     * set while its list is still null.
     */
    public int ngfe = 0;
    public int ngfe_active = 0;
    public ArrayList<ToolsInfo> ngfe_list;
    public String ngfe_active_opinion;
    public int nogo = 0;
    public ArrayList<ToolsInfo> nogo_list;
    public int far = 0;
    public int has_person = 0;
    public ArrayList<ObservePersonInfo> person_list;
    public int view_violation = 0;
    public String violation_txt;
    /**
     * Only the two image lists are created with the object. Every ArrayList field must be assigned
     * before use.
     */
    public MaxLengthList<String> violation_img = new MaxLengthList<String>();
    public int pro_type = 0;
    public String pro_type_name;
    public String pro_id,pro_id_name;
    public String business_type_name;
    public int notice = 0;
    public int has_punish = 0;
    public String punish;
    public ArrayList<ToolsInfo> punish_list;
    public String summary;
    public MaxLengthList<String> summary_img = new MaxLengthList<String>();
    public ArrayList<ToolsInfo> app_list;

    public JsonObserveData() {
    }
}
