/*
 * Notice with a title, an Add_time kept as a string and an Html5 string; all are read-only.
 */
package com.example.xunda.model;

public class JsonNoticeInfo {
    private String Title;
    private String Add_time;
    private String Html5;

    public String getTitle() {
        return Title;
    }

    public String getAdd_time() {
        return Add_time;
    }

    public String getHtml5() {
        return Html5;
    }
}
