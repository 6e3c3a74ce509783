package com.example.xunda.model;

/**
 * Labels of the pass / fail / not-applicable choices of one item; a null label hides that choice.
 */
public class JsonSelectArr {
    /**
     * No setters exist, so the labels come only from JSON parsing.
     */
    private String Pass;
    private String Fail;
    private String NA;

    public String getPass() {
        return Pass;
    }

    public String getFail() {
        return Fail;
    }

    public String getNA() {
        return NA;
    }
}
