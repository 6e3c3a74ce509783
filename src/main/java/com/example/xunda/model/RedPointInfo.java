/*
 * Holds one record of counters and reply data: three parallel groups, Close, Debug and Report,
 * each with a _My, _Need and _Total int, plus a Handle int, a reply text, a list of reply picture
 * strings and a T_time string. Each method is a bare getter or setter with no checks or
 * conversion, so ints read 0 and the other fields read null until they are set.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class RedPointInfo {
    /**
     * The nine count fields default to 0, so a record that was never filled in reads as all zeros
     * rather than failing.
     */
    private int Close_Count_My;
    private int Close_Count_Need;
    private int Close_Total;
    private int Debug_Count_My;
    private int Debug_Count_Need;
    private int Debug_Total;
    private int Handle;
    /**
     * getReply_pic returns this same list instance and setReply_pic stores the caller's list, so
     * edits made through either side show up in this object.
     */
    private ArrayList<String> Reply_pic;
    private String Reply_txt;
    private int Report_Count_My;
    private int Report_Count_Need;
    private int Report_Total;
    /**
     * T_time is kept as a raw string; no parsing or format check happens here.
     */
    private String T_time;

    public int getClose_Count_My() {
        return Close_Count_My;
    }

    public int getClose_Count_Need() {
        return Close_Count_Need;
    }

    public int getClose_Total() {
        return Close_Total;
    }

    public int getDebug_Count_My() {
        return Debug_Count_My;
    }

    public int getDebug_Count_Need() {
        return Debug_Count_Need;
    }

    public int getDebug_Total() {
        return Debug_Total;
    }

    public int getHandle() {
        return Handle;
    }

    public ArrayList<String> getReply_pic() {
        return Reply_pic;
    }

    public String getReply_txt() {
        return Reply_txt;
    }

    public int getReport_Count_My() {
        return Report_Count_My;
    }

    public int getReport_Count_Need() {
        return Report_Count_Need;
    }

    public int getReport_Total() {
        return Report_Total;
    }

    public String getT_time() {
        return T_time;
    }

    public void setClose_Count_My(int close_Count_My) {
        Close_Count_My = close_Count_My;
    }

    public void setClose_Count_Need(int close_Count_Need) {
        Close_Count_Need = close_Count_Need;
    }

    public void setClose_Total(int close_Total) {
        Close_Total = close_Total;
    }

    public void setDebug_Count_My(int debug_Count_My) {
        Debug_Count_My = debug_Count_My;
    }

    public void setDebug_Count_Need(int debug_Count_Need) {
        Debug_Count_Need = debug_Count_Need;
    }

    public void setDebug_Total(int debug_Total) {
        Debug_Total = debug_Total;
    }

    public void setHandle(int handle) {
        Handle = handle;
    }

    public void setReply_pic(ArrayList<String> reply_pic) {
        Reply_pic = reply_pic;
    }

    public void setReply_txt(String reply_txt) {
        Reply_txt = reply_txt;
    }

    public void setReport_Count_My(int report_Count_My) {
        Report_Count_My = report_Count_My;
    }

    public void setReport_Count_Need(int report_Count_Need) {
        Report_Count_Need = report_Count_Need;
    }

    public void setReport_Total(int report_Total) {
        Report_Total = report_Total;
    }

    public void setT_time(String t_time) {
        T_time = t_time;
    }

}
