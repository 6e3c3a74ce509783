/*
 * Read-only member record with the strings Id, Tname, Face, Idc, Company, Branch, Up_lead and
 * Ngfe_id, the counts Has, High, Mid and Low, and the scores Has_score and Last_year_score.
 */
package com.example.xunda.model;

public class JsonMemberInfo {
    private String Id;
    private String Tname;
    private String Face;
    private String Idc;
    private String Company;
    private String Branch;
    private String Up_lead;
    private String Ngfe_id;
    /**
     * Counts are ints and scores are doubles, so a value that nothing assigns reads 0 or 0.0
     * rather than null.
     */
    private int Has;
    private int High;
    private int Mid;
    private int Low;
    private double Has_score;
    private double Last_year_score;

    public String getId() {
        return Id;
    }

    public String getTname() {
        return Tname;
    }

    public String getFace() {
        return Face;
    }

    public String getIdc() {
        return Idc;
    }

    public String getCompany() {
        return Company;
    }

    public String getBranch() {
        return Branch;
    }

    public String getUp_lead() {
        return Up_lead;
    }

    public String getNgfe_id() {
        return Ngfe_id;
    }

    public int getHas() {
        return Has;
    }

    public int getHigh() {
        return High;
    }

    public int getMid() {
        return Mid;
    }

    public int getLow() {
        return Low;
    }

    public double getHas_score() {
        return Has_score;
    }

    public double getLast_year_score() {
        return Last_year_score;
    }
}
