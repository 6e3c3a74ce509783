/*
 * Mutable holder of text fields for level, evidence, question title and id, status and submission
 * details, plus three lists of strings. Pic and Submit_Pic start as empty lists, while ImagePath
 * starts null, so only the first two can be iterated before a setter runs.
 */
package com.example.xunda.model;

import java.util.ArrayList;
import java.util.List;

public class JsonAnswerItem {
    private String Level;
    private String Id;
    private String Evidence;
    private String Q_title;
    private String Q_id;
    private String Mod;
    /**
     * Initialised here so that getPic returns an empty list rather than null on a fresh instance.
     * Calling setPic(null) would undo that.
     */
    private List<String> Pic=new ArrayList<>();
    private List<String> Submit_Pic=new ArrayList<>();
    private String Status;
    private String Submit_Status;
    private String Submit_Id;
    private String Submit_Content;
    private List<String> ImagePath;
    private String Submit_Back_info;

    public List<String> getPic() {
        return Pic;
    }

    /**
     * The parameter is named imagePath, but this assigns Pic. The ImagePath field is set only by
     * setImagePath.
     */
    public void setPic(List<String> imagePath) {
        this.Pic = imagePath;
    }

    public List<String> getSubmit_Pic() {
        return Submit_Pic;
    }

    public void setSubmit_Pic(List<String> imagePath) {
        this.Submit_Pic = imagePath;
    }

    public String getLevel() {
        return Level;
    }

    /**
     * Fields start with a capital letter, so parameters such as level never shadow them and the
     * plain assignment needs no this prefix.
     */
    public void setLevel(String level) {
        Level = level;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getEvidence() {
        return Evidence;
    }

    public void setEvidence(String evidence) {
        Evidence = evidence;
    }

    public String getQ_title() {
        return Q_title;
    }

    public void setQ_title(String q_title) {
        Q_title = q_title;
    }

    public String getQ_id() {
        return Q_id;
    }

    public void setQ_id(String q_id) {
        Q_id = q_id;
    }

    public String getMod() {
        return Mod;
    }

    public void setMod(String mod) {
        Mod = mod;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getSubmit_Status() {
        return Submit_Status;
    }

    public void setSubmit_Status(String submit_Status) {
        Submit_Status = submit_Status;
    }

    public String getSubmit_Id() {
        return Submit_Id;
    }

    public void setSubmit_Id(String submit_Id) {
        Submit_Id = submit_Id;
    }

    public String getSubmit_Content() {
        return Submit_Content;
    }

    public void setSubmit_Content(String submit_Content) {
        Submit_Content = submit_Content;
    }

    /**
     * Unlike Pic and Submit_Pic, this list has no initial value, so it returns null until
     * setImagePath is called.
     */
    public List<String> getImagePath() {
        return ImagePath;
    }

    public void setImagePath(List<String> imagePath) {
        ImagePath = imagePath;
    }

    public String getSubmit_Back_info() {
        return Submit_Back_info;
    }

    public void setSubmit_Back_info(String submit_Back_info) {
        Submit_Back_info = submit_Back_info;
    }
}
