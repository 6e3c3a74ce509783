/*
 * Holds one training record: add date, id, title and trainer as strings, and the training mode as
 * an int code whose values are not defined here; every accessor is plain and unchecked.
 */
package com.example.xunda.model;

public class TrainInfo {
    private String Add_time;//添加日期
    private String Id;//编号
    private String Title;//主题
    private String Training;//培训人员
    private int Ty;//培训方式

    public String getAdd_time() {
        return Add_time;
    }

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getTraining() {
        return Training;
    }

    public int getTy() {
        return Ty;
    }

    public void setAdd_time(String add_time) {
        Add_time = add_time;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setTraining(String training) {
        Training = training;
    }

    public void setTy(int ty) {
        Ty = ty;
    }
}
