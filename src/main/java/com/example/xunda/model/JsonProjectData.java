/*
 * Bundles a JsonProjectInfo with call-name data, a question list and two question ints. Each sits
 * behind a plain getter and setter that store and return references without copying.
 */
package com.example.xunda.model;

import java.util.List;

public class JsonProjectData {
    private JsonCallNameData callNameData;
    private JsonProjectInfo data;
    private List<JsonPatrolQuestion> questionList;
    /**
     * question_count is kept apart from questionList, and nothing updates it when the list
     * changes, so it can differ from questionList.size(). Both ints read 0 when unset.
     */
    private int question_count;
    private int question_id;
    /**
     * The wb pair sits beside callNameData and data as independent references; setting one leaves
     * the others as they were.
     */
    private JsonWBCallNameData wbCallNameData;
    private JsonWBData wbData;

    public JsonCallNameData getCallNameData() {
        return callNameData;
    }

    public JsonProjectInfo getData() {
        return data;
    }

    public List<JsonPatrolQuestion> getQuestionList() {
        return questionList;
    }

    public int getQuestion_count() {
        return question_count;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public JsonWBCallNameData getWbCallNameData() {
        return wbCallNameData;
    }

    public JsonWBData getWbData() {
        return wbData;
    }

    public void setCallNameData(JsonCallNameData callNameData) {
        this.callNameData = callNameData;
    }

    public void setData(JsonProjectInfo data) {
        this.data = data;
    }

    public void setQuestionList(List<JsonPatrolQuestion> questionList) {
        this.questionList = questionList;
    }

    public void setQuestion_count(int question_count) {
        this.question_count = question_count;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public void setWbCallNameData(JsonWBCallNameData wbCallNameData) {
        this.wbCallNameData = wbCallNameData;
    }

    public void setWbData(JsonWBData wbData) {
        this.wbData = wbData;
    }
}
