/*
 * Pairs a No string, marked as the process id, with a list of Step strings; both start null and go
 * through plain accessors.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class SubmitStepInfo {
    private String No;//流程id

    public String getNo() {
        return No;
    }

    public ArrayList<String> getStep() {
        return Step;
    }

    public void setNo(String no) {
        No = no;
    }

    public void setStep(ArrayList<String> step) {
        Step = step;
    }

    private ArrayList<String> Step;
}
