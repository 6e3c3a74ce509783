/*
 * Serializable answer option made of a display name and a selected flag that callers change
 * through the setters; Serializable lets it be put into an Intent or Bundle.
 */
package com.example.xunda.model;

import java.io.Serializable;

public class ExamAnswerInfo implements Serializable {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
