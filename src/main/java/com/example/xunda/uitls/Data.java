/*
 * Keeps process-wide static state shared between screens: login name, password and user id, the
 * current language, the data objects of the various forms, and the latest submit, position and
 * score settings. Nothing here is synchronized or persisted, so values last only for the life of
 * the process and every reader sees the latest assignment.
 */
package com.example.xunda.uitls;

import com.example.xunda.model.JsonAdjustData;
import com.example.xunda.model.JsonApplyData;
import com.example.xunda.model.JsonCloseData;
import com.example.xunda.model.JsonNGFEData;
import com.example.xunda.model.JsonObserveData;
import com.example.xunda.model.JsonPatrolObserveData;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.model.JsonProjectData;
import com.example.xunda.model.JsonSafeInspectData;
import com.example.xunda.model.JsonSafePatrolData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.model.JsonStaffInfo;
import com.example.xunda.model.JsonSubmitData;
import com.example.xunda.model.JsonUeReport;

import java.util.ArrayList;
import java.util.List;

public class Data {

    public static String uname;
    public static String pwd;
    public static String u_id;
    public static int evaluateFlag;//题目选中标记（检封活动）
    /**
     * Fields without an initializer start null, so readers of observeData, submitData, position,
     * Score and similar fields must check or assign them first.
     */
    public static JsonObserveData observeData;
    public static JsonSafePatrolData safePatrolData;
    public static JsonSafeInspectData safeInspectData;
    public static JsonPatrolObserveData patrolObserveData;
    public static JsonUeReport ueReportData;//用友上报
    /**
     * Other classes compare this to "chinese" to choose Chinese text and fall back to English for
     * any other value.
     */
    public static String language="chinese";
    public static List<JsonPatrolQuestionItem> safePatrolQuestionNoItems=new ArrayList<JsonPatrolQuestionItem>();
    public static JsonSaveDataList saveDataList = new JsonSaveDataList();//健康日志类
    public static JsonNGFEData jsonNGFEData = new JsonNGFEData();//减盐减油
    public static JsonStaffInfo staffInfo = new JsonStaffInfo();//个人信息
    public static List<String> problemCategory = new ArrayList<>();//问题类别
    public static JsonProjectData projectData=new JsonProjectData();//工程选择结果
    public static JsonApplyData applyData=new JsonApplyData();//动火申请选项
    public static JsonAdjustData adjust = new JsonAdjustData();//问题调整
    public static JsonCloseData close = new JsonCloseData();//问题关闭
    public static JsonSubmitData submitData;//提交
    public static String position;//定位
    public static String[] Score;//安全检查分值：等级3、等级2、其他；为空时每题1分

}
