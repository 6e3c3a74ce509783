/*
 * Mutable holder of six count values, each kept as a String rather than a number and reached
 * through its own getter and setter.
 */
package com.example.xunda.model;

public class JsonModNumInfo {
    /**
     * Because these counts are Strings, a caller must parse them before adding or comparing. An
     * unset field is null, which Integer.parseInt rejects with a NumberFormatException.
     */
    private String oto_nums;//张数
    private String aqjc_nums;
    private String aqxs_nums;
    private String ngfe_nums;
    private String ue_nums;
    private String xsgc_nums;

    public String getOto_nums() {
        return oto_nums;
    }

    public void setOto_nums(String oto_nums) {
        this.oto_nums = oto_nums;
    }

    public String getAqjc_nums() {
        return aqjc_nums;
    }

    public void setAqjc_nums(String aqjc_nums) {
        this.aqjc_nums = aqjc_nums;
    }

    public String getAqxs_nums() {
        return aqxs_nums;
    }

    public void setAqxs_nums(String aqxs_nums) {
        this.aqxs_nums = aqxs_nums;
    }

    public String getNgfe_nums() {
        return ngfe_nums;
    }

    public void setNgfe_nums(String ngfe_nums) {
        this.ngfe_nums = ngfe_nums;
    }

    public String getUe_nums() {
        return ue_nums;
    }

    public void setUe_nums(String ue_nums) {
        this.ue_nums = ue_nums;
    }

    public String getXsgc_nums() {
        return xsgc_nums;
    }

    public void setXsgc_nums(String xsgc_nums) {
        this.xsgc_nums = xsgc_nums;
    }
}
