/*
 * Serializable record of one step: step text and voice, safety text and voice, process text, and a
 * list of process images.
 */
package com.example.xunda.model;

import com.example.xunda.widget.MaxLengthList;
import java.io.Serializable;

public class WBsteps implements Serializable {
    /**
     * Every string starts as "", so the getters return non-null unless a setter was given null.
     */
    private String step_content = "";
    private String step_voice = "";
    private String safe_content = "";
    private String safe_voice = "";
    private String process_content = "";
    /**
     * Public and non-transient, so serializing a WBsteps also serializes this MaxLengthList, which
     * must itself be serializable for that to succeed.
     */
    public MaxLengthList<String> process_Img = new MaxLengthList<>();

    public String getStep_content() {
        return step_content;
    }

    public void setStep_content(String step_content) {
        this.step_content = step_content;
    }

    public String getStep_voice() {
        return step_voice;
    }

    public void setStep_voice(String step_voice) {
        this.step_voice = step_voice;
    }

    public String getSafe_content() {
        return safe_content;
    }

    public void setSafe_content(String safe_content) {
        this.safe_content = safe_content;
    }

    public String getSafe_voice() {
        return safe_voice;
    }

    public void setSafe_voice(String safe_voice) {
        this.safe_voice = safe_voice;
    }

    public String getProcess_content() {
        return process_content;
    }

    public void setProcess_content(String process_content) {
        this.process_content = process_content;
    }
}
